/*
 * Holds process-wide state in a lazily made singleton, including a background read of the phone
 * numbers in the device contacts.
 */
package com.evbefen.xiaomi_t;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内的运行状态。
 */
public class CoreApp {
	private static CoreApp instance;

	/** 启动后第一次拿到资料时，有进行中的订单就自动打开 */
	public boolean autoShowRunningOrders = false;

	private List<String> phoneBook;

	public static synchronized CoreApp sharedInstance() {
		if (instance == null)
			instance = new CoreApp();
		return instance;
	}

	/**
	 * 在后台线程读取通讯录中的电话号码
	 */
	public void threadReadPhoneBook() {
		new Thread() {
			@Override
			public void run() {
				List<String> list = new ArrayList<String>();
				Cursor c = null;
				try {
					// Any failure, such as a denied contacts permission or CoreData.load not yet
					// run, is swallowed and leaves the list empty; the cursor is closed either
					// way.
					c = CoreData.sharedInstance().getApplicationContext().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
					while (c != null && c.moveToNext())
						list.add(c.getString(0));
				} catch (Exception e) {
				} finally {
					if (c != null)
						c.close();
				}
				// The field is replaced with the whole list only after reading ends.
				phoneBook = list;
			}
		}.start();
	}
}
