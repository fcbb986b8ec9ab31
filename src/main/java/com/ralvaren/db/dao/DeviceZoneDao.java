/*
 * Stores zones per user and hub, and device numbers per zone, in the local SQLite tables that
 * RalvaRenDB creates. Each call takes a handle from the shared helper and runs a single query,
 * insert, update or delete. Zones are scoped by user email and hub id together. Devices are keyed
 * only by zone id, which links them to zones.zone_id.
 */
package com.ralvaren.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaren.bean.ZoneBean;
import com.ralvaren.db.RalvaRenDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes zones and their devices through the shared RalvaRenDB helper. Each method
 * closes the database it opened.
 */
public class DeviceZoneDao
{
	/**
	 * These names must match the ones RalvaRenDB uses to create the tables, since nothing ties the
	 * two sets together.
	 */
	private final static String ZONES = "zones";
	private final static String DEVICES = "devices";
	
	// 常用字段
	private final static String HUB_ID = "hub_id";// 集线器id
	private final static String ZONE_ID = "zone_id";// 区域id
	private final static String USER_NAME = "user_name";// 用户名(邮箱)
	
	// 区域字段
	private final static String ZONE_NAME = "zone_name";// 区域名
	private final static String ZONE_PHOTO_ADDRESS = "zone_photo_address";// 相册地址
	private final static String IS_FIRST = "is_first";// 是否第一个
	
	// 设备字段
	private final static String DEVICE = "device";// 设备号
	
	private RalvaRenDB slkdb;// 数据库帮助类
	
	public DeviceZoneDao(Context context)
	{
		slkdb = RalvaRenDB.getInstance(context);
	}
	
	/**
	 * 查询传入集线器下的所有区域
	 * 
	 * @param email
	 *            用户邮箱地址
	 * @param hubId
	 *            集线器id
	 * @return 区域列表
	 */
	public List<ZoneBean> selectZones(String email, String hubId)
	{
		// The list is created only once a cursor exists, so the result is null when the query
		// cannot run and empty when no zone matches.
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor cursor = null;
		List<ZoneBean> zoneList = null;
		
		try
		{
			cursor = db.query(ZONES, new String[] { ZONE_ID, ZONE_NAME, ZONE_PHOTO_ADDRESS, IS_FIRST }, USER_NAME + "=? and " + HUB_ID + "=?",
					new String[] { email, hubId }, null, null, null);
			if(cursor != null)
			{
				zoneList = new ArrayList<ZoneBean>();

				while(cursor.moveToNext())
				{
					ZoneBean zb = new ZoneBean();
					zb.setZoneId(cursor.getInt(cursor.getColumnIndex(ZONE_ID)));
					zb.setZoneName(cursor.getString(cursor.getColumnIndex(ZONE_NAME)));
					zb.setZonePhotoAddress(cursor.getString(cursor.getColumnIndex(ZONE_PHOTO_ADDRESS)));
					// Only the stored text "1" gives true; "0", which addZone writes for a zone
					// that is not first, gives false.
					zb.setFirst(cursor.getString(cursor.getColumnIndex(IS_FIRST)).equals("1") ? true : false);

					zoneList.add(zb);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				try 
				{
					cursor.close();
					db.close();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		return zoneList;
	}
	
	/**
	 * 查询集线器中是否存在区域以及最大的id
	 * 
	 * @param email
	 *            用户邮箱地址
	 * @param hubId
	 *            集线器id
	 * @return 有区域返回最大id; without a zone the max is NULL, read as 0 (AddZoneActivity takes 0 as no zone yet); -1 only when the query fails
	 */
	public int selectMaxZoneId(String email, String hubId)
	{
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor cursor = null;
		int maxId = -1;

		try
		{
			// MAX over no rows still yields one row holding NULL, so a successful query always
			// leaves a row to move to; for zones 2 and 5 under this user and hub the result is 5.
			cursor = db.rawQuery("select max(" + ZONE_ID + ") AS maxId from " + ZONES + " where " + USER_NAME + "=? and " + HUB_ID + " =? ", new String[] { email, hubId });
			if(cursor != null)
			{
				cursor.moveToNext();
				maxId = cursor.getInt(cursor.getColumnIndex("maxId"));
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				try 
				{
					cursor.close();
					db.close();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return maxId;
	}
	
	/**
	 * 集线器中增加一个区域
	 * 
	 * @param email
	 *            用户邮箱地址
	 * @param hubId
	 *            集线器id
	 * @param isFirst
	 *            是否第一个区域
	 * @param zoneName
	 *            区域名
	 * @return 新行的id,失败返回-1
	 */
	public long addZone(String email, String hubId, String zoneName, boolean isFirst)
	{
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = slkdb.getWritableDatabase();
		
		cv.put(USER_NAME, email);
		cv.put(HUB_ID, hubId);
		cv.put(ZONE_NAME, zoneName);
		// is_first is a varchar column, so the boolean is stored as the text "1" or "0", and
		// selectZones reads it back the same way.
		cv.put(IS_FIRST, isFirst ? "1" : "0");

		// zone_photo_address is not set, so a new zone holds NULL there until updateZone writes
		// it; the returned row id is the new zone_id, because an INTEGER PRIMARY KEY column is the
		// rowid.
		long result = db.insert(ZONES, null, cv);
		db.close();
		
		return result;
	}
	
	/**
	 * 更新区域
	 * 
	 * @param email
	 *            用户邮箱地址
	 * @param hubId
	 *            集线器id
	 * @param zoneId
	 *            区域id
	 * @param zoneName
	 *            区域名
	 * @param zonePhotoAddress
	 *            相册地址
	 */
	public void updateZone(String email, String hubId, int zoneId, String zoneName, String zonePhotoAddress)
	{
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = slkdb.getWritableDatabase();
		
		cv.put(ZONE_NAME, zoneName);
		cv.put(ZONE_PHOTO_ADDRESS, zonePhotoAddress);

		// Both the name and the photo address are overwritten, so callers pass the current value
		// of the one they keep; when no row matches all three keys nothing changes.
		db.update(ZONES, cv, USER_NAME + "=? and " + HUB_ID + "=? and " + ZONE_ID + "=?", new String[] { email, hubId, String.valueOf(zoneId) });
		db.close();
	}
	
	/**
	 * 删除区域
	 * 
	 * @param email
	 *            用户邮箱地址
	 * @param hubId
	 *            集线器id
	 * @param zoneId
	 *            区域id
	 */
	public void deleteZone(String email, String hubId, int zoneId)
	{
		SQLiteDatabase db = slkdb.getWritableDatabase();
		// Only the zone row is removed; its devices rows stay until deleteDevice(int) removes them
		// by the same zone id.
		db.delete(ZONES, USER_NAME + "=? and " + HUB_ID + "=? and " + ZONE_ID + "=?", new String[] { email, hubId, String.valueOf(zoneId) });
		db.close();
	}
	
	/**
	 * 查询区域下的所有设备
	 * 
	 * @param zoneId
	 *            区域id
	 * @return 设备编号列表
	 */
	public List<String> selectDevices(int zoneId)
	{
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor cursor = null;
		List<String> deviceList = null;

		try 
		{
			// The int id is turned into text because addDevice stores it in a varchar column, so
			// zone 7 is matched as "7".
			cursor = db.query(DEVICES, new String[] { DEVICE }, ZONE_ID + "=?", new String[] { String.valueOf(zoneId) }, null, null, null);
			if(cursor != null)
			{
				deviceList = new ArrayList<String>();

				while(cursor.moveToNext())
				{
					String device = cursor.getString(cursor.getColumnIndex(DEVICE));
					deviceList.add(device);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				try 
				{
					cursor.close();
					db.close();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		return deviceList;
	}
	
	/**
	 * 从本地数据库中查询所有的设备号
	 * 
	 * @return 设备号列表
	 */
	public List<String> selectAllAddedDevices()
	{
		SQLiteDatabase db = slkdb.getReadableDatabase();
		Cursor cursor = null;
		List<String> vlist = null;

		try 
		{
			// With no filter and no DISTINCT, every row of every zone and user is returned, so a
			// device added to two zones appears twice.
			cursor = db.query(DEVICES, new String[] { DEVICE }, null, null, null, null, null);

			if(cursor != null)
			{
				vlist = new ArrayList<String>();

				while(cursor.moveToNext())
				{
					String v = cursor.getString(cursor.getColumnIndex(DEVICE));
					vlist.add(v);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				try 
				{
					cursor.close();
					db.close();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}

		return vlist;
	}
	
	/**
	 * 给区域增加一个设备
	 * 
	 * @param zoneId
	 *            区域id
	 * @param device
	 *            设备号
	 */
	public void addDevice(int zoneId, String device)
	{
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = slkdb.getWritableDatabase();

		cv.put(ZONE_ID, zoneId);
		cv.put(DEVICE, device);

		// Nothing checks for an existing pair, so adding the same device to a zone twice makes two
		// rows; the insert result is not returned.
		db.insert(DEVICES, null, cv);
		db.close();
	}
	
	/**
	 * 删除区域的一个设备
	 * 
	 * @param zoneId
	 *            区域id
	 * @param device
	 *            设备号
	 */
	public void deleteDevice(int zoneId, String device)
	{
		SQLiteDatabase db = slkdb.getWritableDatabase();
		// Removes every row with this zone and device, including duplicates made by repeated
		// addDevice calls.
		db.delete(DEVICES, ZONE_ID + "=? and " + DEVICE + "=? ", new String[] { String.valueOf(zoneId), device });
		db.close();
	}
	
	/**
	 * 删除区域下的所有设备
	 * 
	 * @param zoneId
	 *            区域id
	 */
	public void deleteDevice(int zoneId)
	{
		SQLiteDatabase db = slkdb.getWritableDatabase();
		db.delete(DEVICES, ZONE_ID + "=? ", new String[] { String.valueOf(zoneId) });
		db.close();
	}
	
	/**
	 * 从所有区域中删除一个设备
	 * 
	 * @param device
	 *            设备号
	 */
	public void deleteDevice(String device)
	{
		SQLiteDatabase db = slkdb.getWritableDatabase();
		// Matches the device in any zone of any user; a null device becomes the text "null"
		// through String.valueOf.
		db.delete(DEVICES, DEVICE + "=? ", new String[] { String.valueOf(device) });
		db.close();
	}
}
