/*
 * Stores favourites in SQLite, with every field as TEXT. insertData writes the COLUMNS in order
 * from a HotelInfo's getters. queryData reads the rows of one keyword back by cursor index.
 * deleteData removes the rows matching a place's keyword, id and coordinates. Each call opens the
 * helper's database for that operation.
 */
package com.telmetra.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmetra.android.model.HotelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏: the favourites, one row per saved HotelInfo, kept with its keyword (category).
 */
public class CollectionDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "collection.db";
	private static final String TABLE = "collection";
	/**
	 * This order is shared across the class. insertData pairs it index by index with its values
	 * array, and queryData reads cursor columns 0–10 in the same order, so all three must change
	 * together.
	 */
	private static final String[] COLUMNS = { "id", "name", "rating", "price",
			"currencycode", "address", "photo_url", "latitude", "longitude",
			"country", "keyword" };

	public CollectionDao(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Produces "CREATE TABLE collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name
		// TEXT, … , keyword TEXT)". The join inserts " TEXT, " between names, and the final "
		// TEXT" closes the last column.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ String.join(" TEXT, ", COLUMNS) + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 收藏
	public void insertData(HotelInfo info) {
		String[] values = { info.getId(), info.getName(), info.getRating(),
				info.getPrice(), info.getCurrencycode(), info.getAddress(),
				info.getPhotoUrl(), info.getLatitude(), info.getLongitude(),
				info.getCountry(), info.getKeyword() };
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			contentValues.put(COLUMNS[i], values[i]);
		}
		getWritableDatabase().insert(TABLE, null, contentValues);
	}

	// 按分类查询收藏, 先收藏的在前
	public List<HotelInfo> queryData(String keyword) {
		List<HotelInfo> list = new ArrayList<HotelInfo>();
		// "keyword = ?" is never true for a NULL keyword, so rows saved without a keyword are
		// never returned here.
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "keyword = ?",
				new String[] { keyword }, null, null, "_id");
		while (cursor.moveToNext()) {
			HotelInfo info = new HotelInfo();
			info.setId(cursor.getString(0));
			info.setName(cursor.getString(1));
			info.setRating(cursor.getString(2));
			info.setPrice(cursor.getString(3));
			info.setCurrencycode(cursor.getString(4));
			info.setAddress(cursor.getString(5));
			info.setPhotoUrl(cursor.getString(6));
			info.setLatitude(cursor.getString(7));
			info.setLongitude(cursor.getString(8));
			info.setCountry(cursor.getString(9));
			info.setKeyword(cursor.getString(10));
			list.add(info);
		}
		// The cursor is closed before returning. By then every row has been copied into new
		// HotelInfo objects.
		cursor.close();
		return list;
	}

	// 删除收藏: every saved row of that place (IS also matches a missing id)
	public void deleteData(HotelInfo info) {
		getWritableDatabase().execSQL("DELETE FROM " + TABLE
				+ " WHERE keyword IS ? AND id IS ? AND latitude IS ? AND longitude IS ?",
				new Object[] { info.getKeyword(), info.getId(), info.getLatitude(),
						info.getLongitude() });
	}
}
