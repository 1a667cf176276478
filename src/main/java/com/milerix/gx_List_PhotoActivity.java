package com.milerix;

/*********************************************************************************************
 *
 *说明：
 *      照片列表: gx_List_MediaActivity over the photos in DCIM (.png, .jpg)
 *
 *
 *********************************************************************************************/
public class gx_List_PhotoActivity extends gx_List_MediaActivity{
	 @Override
	 protected int Type() {
	  return 1;
	 }
}
