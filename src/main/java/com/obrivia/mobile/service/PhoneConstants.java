package com.obrivia.mobile.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Phone helpers for the call-show overlay.
 */
public class PhoneConstants {

    /**
     * The contact's display name for the number, or "" when the number is empty or no contact has it.
     */
    public static String getContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Uri.encode keeps characters such as '#' or '+' in the number from breaking the lookup
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only column in the projection.
                String name = cursor.getString(0);
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, the early return included, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
