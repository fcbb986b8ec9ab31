/*
 * Stores and reads per-user hub records through the shared RalvaRenDB helper, using two tables:
 * hub holds alias, id and password rows keyed by user_name and hub_id, while hub_status holds the
 * hub_id currently tied to a user. Each method opens its own database handle and runs one
 * parameterized statement. Write methods close the handle right after; read methods close it
 * together with the cursor. Reads catch every exception and return a default ("" or null) rather
 * than throwing, so callers cannot tell "no row" from a failed query.
 */
package com.ralvaren.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvaren.bean.HubBean;
import com.ralvaren.db.RalvaRenDB;

/**
 * 针对hub表和hub_status表的增删改查
 * 
 * 
 */
public class HubDao {
	// 操作数据库对象
	private RalvaRenDB slkdb;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HubDao(Context context) {
		// 实例化数据库操作
		slkdb = RalvaRenDB.getInstance(context);
	}

	/**
	 * Inserts without checking for an existing row, so calling it twice for the same user_name and
	 * hub_id can leave duplicate rows unless the table schema forbids them.
	 */
	public void add(String user_name, HubBean hubBean) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "insert into hub(user_name,hub_alias,hub_id,hub_pwd) values (?,?,?,?)";
		Object[] obj = { user_name, hubBean.getHub_alias(),
				hubBean.getHub_id(), hubBean.getPassword() };
		db.execSQL(sql, obj);
		db.close();
	}

	/**
	 * 删除全部hub表中的数据
	 */
	public void deleteAll() {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "delete from hub";
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 删除hub表中一条记录
	 * 
	 * @param user_name
	 *            用户名
	 * @param hub_id
	 *            hubId
	 */
	public void delete(String user_name, String hub_id) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "delete from hub where user_name=? and hub_id=?";
		Object[] obj = { user_name, hub_id };
		db.execSQL(sql, obj);
		db.close();
	}

	/**
	 * Walks every matching row and keeps the last value, so with duplicate rows the last password
	 * the cursor returns wins; returns "" when nothing matches or the query fails.
	 */
	public String getPwd(String user_name, String hub_id) {
		String pwd = "";
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor c = null;
		try {
			String sql = "select hub_pwd from hub where user_name=? and hub_id=?";
			c = db.rawQuery(sql, new String[] { user_name, hub_id });
			if (c != null) {
				while (c.moveToNext()) {
					pwd = c.getString(0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pwd;
	}
	/**
	 * 根据user_name查询hub信息
	 * 
	 * @param user_name
	 *            用户名
	 * @return Hub
	 */
	public HubBean select(String user_name) {
		// A user with several hubs gets back only the bean built from the last row the cursor
		// returns, since each loop pass replaces hub; null means no row or a failed query.
		Cursor c = null;
		HubBean hub = null;
		SQLiteDatabase db = slkdb.getReadableDatabase();
		try {
			String sql = "select hub_alias,hub_id,hub_pwd from hub where user_name=?";
			String[] selectArgs = new String[] { user_name };
			c = db.rawQuery(sql, selectArgs);
			if (c != null) {
				while (c.moveToNext()) {
					hub = new HubBean();
					hub.setHub_alias(c.getString(0));
					hub.setHub_id(c.getString(1));
					hub.setPassword(c.getString(2));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// 游标不为空时关闭游标和数据库
			if (c != null) {
				try {
					c.close();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return hub;
	}

	/**
	 * 根据user_name，hub_id查询hub信息
	 * 
	 * @param user_name
	 *            用户名
	 * @param hubId
	 *            hubId
	 * @return Hub
	 */
	public HubBean select(String user_name, String hubId) {
		// Same row-to-bean mapping as the single-argument select, narrowed to one hub; null when
		// the pair is absent.
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor c = null;
		HubBean hub = null;
		try {
			String sql = "select hub_alias,hub_id,hub_pwd from hub where user_name=? and hub_id=?";
			c = db.rawQuery(sql, new String[] { user_name, hubId });
			if (c != null)
				while (c.moveToNext()) {
					hub = new HubBean();
					hub.setHub_alias(c.getString(0));
					hub.setHub_id(c.getString(1));
					hub.setPassword(c.getString(2));
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return hub;
	}

	/**
	 * An UPDATE on a missing user_name/hub_id pair changes nothing and reports nothing, so callers
	 * must insert with add when select returns null.
	 */
	public void updateHub(String hub_alias, String pwd, String user_name,
			String hub_id) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "update hub set hub_alias=?,hub_pwd=? where user_name=? and hub_id=?";
		Object[] obj = { hub_alias, pwd, user_name, hub_id };
		db.execSQL(sql, obj);
		db.close();
	}

	public void updateHubAlias(String hub_alias, String user_name, String hub_id) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "update hub set hub_alias=? where user_name=? and hub_id=?";
		Object[] obj = { hub_alias, user_name, hub_id };
		db.execSQL(sql, obj);
		db.close();
	}

	/**
	 * Clears only the hub_status rows for this user; hub rows are left in place.
	 */
	public void deleteHubId(String user_name) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "delete from hub_status where user_name=?";
		Object[] obj = { user_name };
		db.execSQL(sql, obj);
		db.close();
	}

	/**
	 * Changes no row if the user has no hub_status entry yet, so addHubId has to run first for a
	 * new user.
	 */
	public void updateHubId(String user_name, String hub_id) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "update hub_status set hub_id=? where user_name=?";
		Object[] obj = { hub_id, user_name };
		db.execSQL(sql, obj);
		db.close();
	}

	/**
	 * Repeated calls can add several hub_status rows for one user; getHubId then returns whichever
	 * the cursor yields last.
	 */
	public void addHubId(String user_name, String hub_id) {
		SQLiteDatabase db = slkdb.getWritableDatabase();
		String sql = "insert into hub_status(user_name,hub_id) values (?,?)";
		Object[] obj = { user_name, hub_id };
		db.execSQL(sql, obj);
		db.close();

	}

	/**
	 * Returns "" when the user has no hub_status row or the query fails, otherwise the last hub_id
	 * read.
	 */
	public String getHubId(String user_name) {
		Log.i("user_name", user_name);
		String hubId = "";
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor c = null;
		try {
			String sql = "select hub_id from hub_status where user_name=?";
			c = db.rawQuery(sql, new String[] { user_name });
			c.getCount();

			if (c != null) {
				while (c.moveToNext()) {
					hubId = c.getString(0);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// 游标不为空时关闭游标和数据库
			try {
				if (c != null) {
					c.close();
					db.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Log.i("hub_id", hubId);
		return hubId;
	}

}
