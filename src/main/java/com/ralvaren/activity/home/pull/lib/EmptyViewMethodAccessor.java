/*
 * Contract for views that take an empty-state view through public and internal setters.
 */
package com.ralvaren.activity.home.pull.lib;

import android.view.View;

public abstract interface EmptyViewMethodAccessor
{
  public abstract void setEmptyView(View emptyView);
  
  public abstract void setEmptyViewInternal(View emptyView);
}
