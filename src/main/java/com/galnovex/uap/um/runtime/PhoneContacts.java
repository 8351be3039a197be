/*
 * Reads the device address book through the Android contacts provider and turns each contact into
 * a JSON object holding its id, name, phones, photo URI, emails, addresses and note. getContacts
 * does this on a background thread. Depending on the "usedb" argument, it either writes every item
 * into a contactform table of contactdb.db and returns the database path and table name, or
 * returns the array under "contacts". It then runs the "callback" action with the same args.
 * getContactsSync builds the same array on the caller's thread and returns it, and the private
 * helpers each query one kind of contact data by contact id and add it to the object under a fixed
 * key.
 */
package com.galnovex.uap.um.runtime;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.UMDataBase;
import com.galnovex.uap.um.util.UMJSONParserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * 本地通讯录
 */
public class PhoneContacts {

	/**
	 * Tag for the debug messages logged when a contact's photo cannot be read.
	 */
	private static final String TAG = PhoneContacts.class.getSimpleName();
	
	/**
	 * The activity taken from the request args; it supplies the content resolver and resources,
	 * and is cast back to UMActivity to run actions and reach the UI thread.
	 */
	private Context context;
	
	/**
	 * JSON keys under which the helpers store each kind of data; the phone, email, note, photo and
	 * address keys, together with "name" and "id", also name the columns of the contactform table.
	 */
	private static final String KEY_PHONE = "phones";
	private static final String KEY_EMAIL = "emails";
	private static final String KEY_NOTE = "notes";
	/**
	 * 联系网站
	 */
	private static final String KEY_WEBSITE = "website";
	/**
	 * 即时消息
	 */
	private static final String KEY_IM = "IM";
	
	/**
	 * 组织/公司
	 */
	private static final String KEY_ORG = "org";
	   /**
     * 昵称
     */
    private static final String KEY_NICKNAME = "nickname";
    
    /**
     * 生日
     */
    private static final String KEY_BIRTH = "birthday";
    
	private static final String KEY_PHOTO = "contactPhoto"; //照片的路片
	private static final String KEY_ADDR = "addresses"; //地址
	/**
	 * Request arguments: getContacts reads "usedb", "callback" and "error" from it and writes its
	 * results ("contacts", or "dbpath" and "dbname", or "err_msg") back into the same object
	 * before passing it to the action.
	 */
	UMEventArgs args;
	/**
	 * The args must come from a UMActivity, since that activity becomes the context used for every
	 * query in this class.
	 */
	public PhoneContacts(UMEventArgs args) {
		this.context = args.getUMActivity();
		this.args=args;
	}
	
	/**
	 * 获取通讯录
	 */
	public void getContacts(){
		 // The query and all per-contact lookups run off the calling thread, so results reach the
		 // caller only through the callback or error action named in args.
		 new Thread(new Runnable() {  
	         @Override  
	         public void run() {  
	        	 // "usedb" is compared case-insensitively with "true"; any other value takes the
	        	 // JSON-array path.
	        	 String usedb=args.getString("usedb");
	        	 Cursor cursor = null;
			try {
				  // No projection, selection or sort order, so every contact row is read with all
				  // columns; the finally block closes this cursor.
				  cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,  
		                         null, null, null, null);  
				if (usedb.equalsIgnoreCase("true")) {
					UMEventArgs ioArgs=new UMEventArgs((UMActivity)context);
					ioArgs.put("db", "contactdb.db");
					// UMSQLite.openDB must report "success" (case-insensitive) before the table is
					// prepared; for any other result only a warning is logged.
					String result=UMSQLite.openDB(ioArgs);
					if (result.equalsIgnoreCase("success")) {
						UMDataBase.openDB("contactdb.db", context);
						try {
						// Creating the table throws SQLiteException when it already exists from an
						// earlier run; that case is only logged and the run continues.
						String sql="CREATE TABLE contactform(name text,phones text,addresses text,contactPhoto text,id text,emails text,notes text)";
						UMDataBase.execute(sql);
						} catch (SQLiteException e) {
							((UMActivity)context).runOnUiThread(new Runnable() {
								public void run() {
									Log.w("SQLiteException", "数据库已存在");
								}
							});
						
						}
						// Clearing the table makes each run replace the stored contacts instead of
						// appending, so two runs over 50 contacts still leave 50 rows.
						UMDataBase.execute("DELETE FROM contactform");
					}else {
						Log.w("db", "create id failed");
					}
						// Each contact's JSON text is turned into a map and inserted as one row;
						// this loop and the path and table results run after either outcome of the
						// open check above.
						while (cursor.moveToNext()) {
							UMDataBase.insertSql("contactform", UMJSONParserUtils.umGetMap(getContactItem(cursor).toString()));
							}
						//返回存放数据库路径 及表名
						args.put("dbpath",UMDataBase.getDBPath());
						args.put("dbname", "contactform");
				}else {
					JSONObject object=null;
					JSONArray jsonArray=new JSONArray();
					 while (cursor.moveToNext()) {  
						 object=getContactItem(cursor);
						 jsonArray.put(object);
		                    }  
					 JSONObject ResultObject=new JSONObject();
					 ResultObject.put("Contacts", jsonArray);
					 ResultObject.put("TIMESTAMP", System.currentTimeMillis());
					 args.put("contacts", jsonArray);
				}
				// The callback runs only when the key is present and its value is non-empty; it
				// receives the same args, now holding the results.
				if(args.containkey("callback")) {
					String callback = args.getString("callback", "");
					if (!Common.isEmpty(callback)) {
						((UMActivity)context).run(callback,args);
					}
				}
			} catch (Exception e) {
				// Any failure, including one in a single contact's lookup, stops the loop and
				// skips the callback; in database mode, rows inserted before it stay in the table.
				e.printStackTrace();
				// as the other runtime calls do, an "error" action gets the message under "err_msg"
				String error = args.getString("error", "");
				if (!Common.isEmpty(error)) {
					args.put("err_msg", e.getMessage());
					((UMActivity)context).run(error, args);
				}
			}
			finally{
		                 // Closed on success and failure alike; it is null here only when the
		                 // query itself threw.
		                 if(cursor!=null){ 
		                     cursor.close();  
		                }  
		         } 
	        	 }}).start();  
	            
		
	}

	/**
	 * 返回通讯录单个用户的json对象
	 * @param cursor
	 * @return
	 * @throws Exception
	 */
	public JSONObject getContactItem(Cursor cursor) throws  Exception{
		 // Reads only the cursor's current row without moving it, so the caller owns the cursor
		 // and its position.
		 String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
       	 int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
       	 String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
       	 // A value of 0 or less is treated by getPhoto as no photo.
       	 long photo_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
       	 JSONObject contact = new JSONObject();
       	 
         contact.put("id", contactId);
         contact.put("name", displayName);
         
         // Phones are looked up only when HAS_PHONE_NUMBER is 1, so a contact without numbers has
         // no "phones" key, while photo, emails, addresses and note are always set, empty when
         // absent.
         if(hasPhone == 1){
        	 getPhone(contactId, contact);
         }
         
         getPhoto(contactId, photo_id, contact);
         
         getEmail(contactId, contact);
         
         getAddress(contactId, contact);
         
         getNote(contactId, contact);
         return contact;
	}
	/**
	 * Same per-contact steps as getContactItem, run on the caller's thread. If the query throws,
	 * null is returned; if a later contact fails, the exception is only printed and the contacts
	 * gathered so far are returned.
	 */
	public JSONArray getContactsSync() {
		Cursor cursor = null;
		JSONArray jsonArray = null;
		try {
			cursor = context.getContentResolver().query(  
			                                      ContactsContract.Contacts.CONTENT_URI,  
			                                      null, null, null, null);  
			  
	       	jsonArray = new JSONArray();
	         while (cursor.moveToNext()) {  
	        	 String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
	        	 int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	        	 String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	 long photo_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
	        	 JSONObject contact = new JSONObject();
	        	 
	             contact.put("id", contactId);
	             contact.put("name", displayName);
	             
	             if(hasPhone == 1){
	            	 getPhone(contactId, contact);
	             }
	             
	             getPhoto(contactId, photo_id, contact);
	             
	             getEmail(contactId, contact);
	             
	             getAddress(contactId, contact);
	             
	             getNote(contactId, contact);
	             
	             jsonArray.put(contact);
	         }  
	         JSONObject ResultObject=new JSONObject();
			 ResultObject.put("Contacts", jsonArray);
			 ResultObject.put("TIMESTAMP", System.currentTimeMillis());
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
	         if(cursor!=null){  
	             cursor.close();  
	        }  
	    } 
		return jsonArray;
		
	
		
	}
	
	/**
	 * Collects every phone data row of one contact as objects holding the number and its localized
	 * type label, and stores them under "phones".
	 */
	private void getPhone(String contactId, JSONObject contact) throws JSONException {
		Cursor cursorPhone = null;
		try{
			// The contact id is bound as a selection argument rather than placed in the SQL text.
			cursorPhone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
			                                             null, 
			                                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
			                                             new String[]{contactId+""}, null);
			JSONArray phones = new JSONArray();
			while(cursorPhone.moveToNext ()){  
				int type = cursorPhone.getInt(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				// The empty string is the label getTypeLabel returns for custom-typed numbers, so
				// those get an empty "type".
				String phoneTypeTag = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
			                        		type, "").toString();
			    String phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
			    JSONObject phone = new JSONObject();
			    phone.put("phone", phoneNumber);
			    phone.put("type", phoneTypeTag);
			    phones.put(phone);
			}
			contact.put(KEY_PHONE, phones);
		}finally{
			if(cursorPhone!=null){
				cursorPhone.close();  
			 }
		}
		
	}
	/**
	 * Collects every email row of the contact as the address and its type label; an empty array is
	 * stored when there are none.
	 */
	private void getEmail(String contactId, JSONObject contact) throws JSONException{
		Cursor cursorEmail = null;
		try{
			// get email and type  
	        cursorEmail = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
	                                                    null,   
	                                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",  
	                                                    new String[]{contactId},null);
	        JSONArray emails = new JSONArray();
	        while(cursorEmail.moveToNext()){  
	        	String emailValue = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));//取得电子邮箱    
	            int emailType = cursorEmail.getInt(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));  
	            String emailTypeStr = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),
            					emailType, "").toString();
	            JSONObject email = new JSONObject();
	            email.put("email", emailValue);
	            email.put("type", emailTypeStr);
	            emails.put(email);
	        } 
	        contact.put(KEY_EMAIL, emails);
		}finally{
			if(cursorEmail!=null){
				cursorEmail.close();
			 }
		}
		
		
	}
	
	/**
	 * Stores the text of the first note row only. With no note row the key is still set to "", so
	 * the field is always present.
	 */
	private void getNote(String contactId, JSONObject contact) throws JSONException{
		Cursor cursor = null;
		try{
			String[] noWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
		         							null, ContactsContract.Data.CONTACT_ID + " = ? AND "
		         							+ ContactsContract.Data.MIMETYPE + " = ?",
		         							noWhereParams, null);
			if(cursor.moveToFirst()){
				// "data1" is the generic data column in which the contacts provider keeps the note
				// text.
				contact.put(KEY_NOTE, cursor.getString(cursor.getColumnIndex("data1")));
			}else{
				contact.put(KEY_NOTE, "");
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			 }
		}
     
	}
	
	/**
	 * Stores the first website row's URL under "website"; unlike the note, the key is left out
	 * when the contact has none.
	 */
	private void getWebsite(String contactId, JSONObject contact) throws JSONException{
		Cursor cursor = null;
		try{
		// Website  
        String[] webWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};  
        cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,  
                                               null,  
                                               ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",  
                                               webWhereParams,   
                                               null);
        if (cursor.moveToFirst()) {  
        	contact.put(KEY_WEBSITE, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA)));  
        }  
		}finally{
			if(cursor!=null){
				cursor.close();
			 }
		}
		
	}
	
	/**
	 * Collects every instant-message row as its handle and type label under "IM", an empty array
	 * when there are none.
	 */
	private void getIM(String contactId, JSONObject contact) throws JSONException{
		Cursor cursor = null;
		try{
			String[] imWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};  
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,  
		                                              null,  
		                                              ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",  
		                                              imWhereParams,   
		                                              null);
			JSONArray imArr = new JSONArray();
			while(cursor.moveToNext()){
				String imName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));  
	            int imType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));  
	            String imTypeStr = ContactsContract.CommonDataKinds.Im.getTypeLabel(context.getResources(),
            		imType, "").toString();  
	            JSONObject im = new JSONObject();
	            im.put("imName", imName);
	            im.put("imType", imTypeStr);
	            imArr.put(im);
			}
			contact.put(KEY_IM, imArr);
		}finally{
			if(cursor!=null){
				cursor.close();
			 }
		}
	}
	
	/**
	 * Collects every organization row as company name and job title under "org"; several rows give
	 * several entries.
	 */
	private void getOrg(String contactId, JSONObject contact) throws JSONException{
		Cursor cursor = null;
		try{
			String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};  
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,  
					null,  
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					orgWhereParams,  
					null);
			JSONArray orgArr = new JSONArray();
			while(cursor.moveToNext()){
				String orgName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));  
				String title = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				JSONObject org = new JSONObject();
				org.put("orgName", orgName);
				org.put("title", title);
				orgArr.put(org);
			}
			contact.put(KEY_ORG, orgArr);
		}finally{
			if(cursor!=null){
				cursor.close();
			 }
		}
	}
	
	/**
	 * Stores the first nickname row only; with none, the "nickname" key is not added.
	 */
	private void getNickname(String contactId, JSONObject contact) throws JSONException{
		Cursor cursor = null;
		try{
			String[] nicknameWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};  
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,  
					null,  
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					nicknameWhereParams,  
					null);
			if(cursor.moveToNext()){
				String nickname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));  
				contact.put(KEY_NICKNAME, nickname);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			 }
		}
	}
	
	private void getBirthday(String contactId, JSONObject contact) throws JSONException{
		Cursor cursor = null;
		try{
			// Only START_DATE is projected, so column 0 below holds the birthday text. The
			// selection inlines the contact id, the event MIME type and the birthday event type as
			// literal SQL, and only the first matching row is used.
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,   
										    		new String[] {ContactsContract.CommonDataKinds.Event.START_DATE },  
										    		ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND " +
										            ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND " +  
										            ContactsContract.CommonDataKinds.Event.TYPE + " = " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,   
										            null,   
										            null);  
			if(cursor.moveToNext()){
				contact.put(KEY_BIRTH, cursor.getString(0));
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			 }
		}
	}
	
	/**
	 * 获取通讯地址
	 * @param contactId
	 * @param contact
	 * @throws JSONException
	 */
	private void getAddress(String contactId, JSONObject contact) throws JSONException{
		 // Collects every postal-address row of the contact under "addresses", an empty array when
		 // there are none.
		 Cursor cursorAddress = null;
		 try{
			 cursorAddress = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, 
					 null,   
					 ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId,   
					 null, null);  
			 // Column indexes are looked up once before the loop, since they are the same for
			 // every row.
			 int addressType,addressIndex,addressIndex1;  
			 addressIndex = cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);  
			 addressType = cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);  
			 addressIndex1 = cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);  
			 JSONArray addresses = new JSONArray();
			 while (cursorAddress.moveToNext()) { 
				 // As with phones, a custom address type yields an empty label.
				 String type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), 
						 		cursorAddress.getInt(addressType), "").toString(); 
				 String formattedAddress = cursorAddress.getString(addressIndex);
				 String street = cursorAddress.getString(addressIndex1);
				 JSONObject address = new JSONObject();
				 address.put("type", type);
				 // The stored address is the formatted address followed directly by the street,
				 // with no separator between them.
				 address.put("address", formattedAddress+street);
				 addresses.put(address);
			 } 
			 contact.put(KEY_ADDR, addresses);
		 }finally{
			 if(cursorAddress!=null){
				 cursorAddress.close();
			 }
		 }
	}
	
	/**
	 * Stores under "contactPhoto" the URI of the contact's photo data row when photoId is
	 * positive, or "" otherwise. Both attempts to read the image only feed debug logs; the bytes
	 * are not stored.
	 */
	private void getPhoto(String contactId,  long photoId, JSONObject contact) throws JSONException {
		byte[] photoByte  = null; 
		// contactId must parse as a long; otherwise NumberFormatException ends getContactItem and,
		// in getContacts, the whole run.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));  
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),   
		                                                                                        uri);  
		if (input == null) {
			Log.d(TAG, "First try failed to load photo!");
		}
				  
		if(photoId>0){
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
			photoUri.toString();
			contact.put(KEY_PHOTO, photoUri.toString());
			
			// Reads the PHOTO blob of that row; a failure while reading is printed and leaves
			// photoByte null, and the cursor is closed either way.
			Cursor cursor = context.getContentResolver().query(photoUri,   
	                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
			try{
				if (cursor.moveToFirst())  
					photoByte = cursor.getBlob(0);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				cursor.close();
			}
	       
	        
	        if(photoByte == null){
	        	Log.d(TAG, "Second try also failed!");  
	        }
		}else{
			contact.put(KEY_PHOTO, "");
		}
        
	}
	
}
