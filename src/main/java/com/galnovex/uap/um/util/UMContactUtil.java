/*
 * Writes one employee record into the Android contacts provider and formats phone numbers as
 * dashed groups. saveContactInfo first inserts an empty raw contact. It then adds one data row for
 * each non-null employee field, each linked to that raw contact id, and finally runs the callback
 * named in args and shows a toast. Any exception skips the remaining rows, shows a permission
 * toast or prints the trace, and runs the error callback instead. formatPhoneNumber works on its
 * own and only on the string.
 */
package com.galnovex.uap.um.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;

public class UMContactUtil {
	/**
	 * Rows inserted before an exception stay in the provider, so a contact may be left partly
	 * filled. The caller needs the contacts write permission; a SecurityException from the
	 * provider or from the zero-id check leads to the permission toast.
	 */
	public static void saveContactInfo(Context ctx, UMEmployee info,UMEventArgs args)
	{
		try {
			// One ContentValues is reused for every insert, and each block clears it first so that
			// columns from the previous row, such as STARRED or an earlier TYPE, do not carry into
			// the next MIME type.
			ContentValues values = new ContentValues();
			values.put(RawContacts.STARRED, 0);

			Uri rawContactUri = ctx.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			// Every data row below is linked to this id; a zero id is handled like a missing
			// permission.
			long rawContactId = ContentUris.parseId(rawContactUri);
			if (rawContactId == 0) {
				throw new SecurityException();
			}
			// 添加联系人
			if (info.getEmployeeName() != null) {
				values.clear();
				values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME, info.getEmployeeName());
				ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			//职业
			if (info.getJobName() != null || info.getOrgName() != null || info.getUserName() != null) {
				values.clear();
				values.put(Organization.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				values.put(Organization.LABEL, info.getUserName());
				values.put(Organization.TITLE, info.getJobName());
				values.put(Organization.COMPANY, info.getOrgName());
				values.put(Organization.TYPE, Organization.TYPE_WORK);
				ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			//邮箱
			if (info.getOfficeEmail() != null) {
				values.clear();
				values.put(Email.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, info.getOfficeEmail());
				values.put(Email.TYPE, Email.TYPE_WORK);
				ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			//手机
			if (info.getMobile() != null) {
				// Several numbers may share one string, separated by slashes:
				// "13800000000/13900000000" gives two work-mobile rows, while a single number is
				// stored as a plain mobile. String.split drops trailing empty pieces, so a
				// trailing slash adds no row.
				if(info.getMobile().contains("/"))
				{
					String[] mobileNumbers = info.getMobile().split("/");
					for(String number:mobileNumbers)
					{
						values.clear();
						values.put(Phone.RAW_CONTACT_ID, rawContactId);
						values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						values.put(Phone.NUMBER,number);
						values.put(Phone.TYPE,  Phone.TYPE_WORK_MOBILE);
						ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
					}
				}
				else
				{
					values.clear();
					values.put(Phone.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.NUMBER, info.getMobile());
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
				}
			}
			//座机
			if (info.getOfficeTel() != null) {
				values.clear();
				values.put(Phone.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, info.getOfficeTel());
				values.put(Phone.TYPE, Phone.TYPE_WORK);
				ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			//传真
			if (info.getFax() != null) {
				values.clear();
				values.put(Phone.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, info.getFax());
				values.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
				ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			//办公地址
			if (info.getAddress() != null) {
				values.clear();
				values.put(StructuredPostal.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				// The post code is saved only together with an address; a post code alone is never
				// written.
				values.put(StructuredPostal.FORMATTED_ADDRESS, info.getAddress());
				values.put(StructuredPostal.POSTCODE,info.getPostCode()) ;
				values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
				ctx.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			// Runs only after every insert returned without throwing, and before the success
			// toast.
			String callback=args.getString("callback");
			if(callback!=null)
			{
				args.getUMActivity().run(callback);
			}
			Toast.makeText(ctx, "已保存联系人", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			// Only a SecurityException gets a message for the user; other exceptions are printed.
			// In both cases the callback under the "error" key runs afterwards.
			if (ex instanceof SecurityException) {
				Toast.makeText(ctx, "没有写联系人的权限，请先配置相应权限", Toast.LENGTH_SHORT).show();
			} else {
				ex.printStackTrace();
				try {
					throw ex;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String errorCallback=args.getString("error");
			if(errorCallback!=null)
			{
				args.getUMActivity().run(errorCallback);
			}
		}

	}

	/**
	* 格式化电话号码：以1开头按 1-3-3-其余 分段，否则按 3-3-其余 分段
	*/
	public static String formatPhoneNumber(String phoneNumber) {
		// Numbers starting with 1 are split 1-3-3-rest. For example, "13912345678" becomes
		// "1-391-234-5678" and "12345" becomes "1-234-5"; shorter input gets only the groups it
		// can fill. A null argument throws NullPointerException here.
		if(phoneNumber.startsWith("1")){
			if(phoneNumber.length() == 1){
				return phoneNumber;
			}else if(phoneNumber.length() > 1 && phoneNumber.length()< 5){
				return phoneNumber
							.substring(0,1)
							+ "-"
							+ phoneNumber
							.substring(1,phoneNumber.length());
			}else if(phoneNumber.length() >= 5 && phoneNumber.length()< 8){
				return phoneNumber
							.substring(0,1)
							+ "-"
							+ phoneNumber
							.substring(1,4)
							+ "-"
							+ phoneNumber
							.substring(4,phoneNumber.length());
			}else if( phoneNumber.length()>= 8){
				return phoneNumber
								.substring(0, 1)
								+ "-"
								+ phoneNumber.substring(1, 4)
								+ "-"
								+ phoneNumber.substring(4, 7)
								+ "-"
								+ phoneNumber.substring(7,phoneNumber.length());
			
			}

		}else{
			// Other numbers are split 3-3-rest: "0105551234" becomes "010-555-1234" and "55512"
			// becomes "555-12". Three characters or fewer, including the empty string, come back
			// unchanged.
			if(phoneNumber.length() <= 3){
				return phoneNumber;
			}else if(phoneNumber.length() > 3 && phoneNumber.length() < 7){
				return phoneNumber
							.substring(0, 3)
							+ "-"
							+ phoneNumber
							.substring(3,phoneNumber.length());
			}else if((phoneNumber.length() >= 7)){
				return phoneNumber
								.substring(0, 3)
								+ "-"
								+ phoneNumber
								.substring(3, 6)
								+ "-"
								+ phoneNumber
								.substring(6,phoneNumber.length());
			}
		}
		
		return "";

	}
}
