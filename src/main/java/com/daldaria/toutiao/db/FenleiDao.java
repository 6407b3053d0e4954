/*
 * Stores the list of categories in table fenlei of the cache database opened by the package-level
 * MyDbHelper, one row per id and name pair. insertIfNoExist checks isExist2 before insert, so the
 * same pair is stored once, while the same id with another name adds a second row. queryAll
 * rebuilds CategorieBean objects, mapping column fenlei_id back to id. Each method opens and
 * closes its own database handle, so calls need no order.
 */
package com.daldaria.toutiao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldaria.toutiao.bean.CategorieBean;

import java.util.ArrayList;
import java.util.List;

public class FenleiDao {

	/**
	 * The package-level helper, so rows go to sskttcache.db, which every FenleiDao instance
	 * shares.
	 */
	private MyDbHelper helper;

	public FenleiDao(Context context) {
		helper = new MyDbHelper(context);
	}

	/**
	 * order是排序，indexDB为10时最多只取10条
	 **/
	public List<CategorieBean> queryAll(String order,int indexDB) {
		SQLiteDatabase db=helper.getWritableDatabase();
		// order is the ORDER BY clause, e.g. "_id asc" keeps insert order; null leaves the order
		// to SQLite.
		Cursor cursor=db.query("fenlei", null, null, null, null, null, order);
		List<CategorieBean> list=new ArrayList<CategorieBean>();
		int indexCors=0;
		while (cursor.moveToNext()) {
			indexCors=indexCors+1;
			CategorieBean categorie = new CategorieBean();
			categorie.name = cursor.getString(cursor.getColumnIndex("name"));
			categorie.id = cursor.getString(cursor.getColumnIndex("fenlei_id"));
			list.add(categorie);
			// Only indexDB 10 limits the list to ten rows; any other value returns all of them.
			if (indexDB==10) {
				if (indexCors==10) {
					break;
				}
			} 
		}
		cursor.close();
		db.close();
		return list;
	}
	
	
	/**
	 * 分类如果已经存在就不插入，没有的话才插入
	 **/
	public boolean insertIfNoExist(CategorieBean categorie) {
		// A duplicate means same id and same name; returns false without writing, true after
		// inserting.
		boolean isIdExist=isExist2(categorie.name,categorie.id);
		if (isIdExist) {
			return false;
		} else {
			insert(categorie);
			return true;
		}
	}
	
	public void insert(CategorieBean categorie) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fenlei_id", categorie.id);
		values.put("name", categorie.name);
		db.insert("fenlei", null, values);
		db.close();
	}

	/**
	 * 根据id和name，在数据库中查询是否存在
	 **/
	public boolean queryIfExist(String name, int position) {
		boolean isIdExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Reads the row with _id position and returns true only if its name equals name; no such
		// row gives false.
		String sql = "select * from fenlei where _id=" + position;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			String titleDB =cursor.getString(cursor.getColumnIndex("name"));
			if (titleDB.equals(name)) {
				isIdExist = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return isIdExist;
	}

	public String getFirstName() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The earliest inserted category by _id; null when the table is empty.
		String sql = "select name from fenlei order by _id asc";
		String title = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			title = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return title;
	}

	// 删除选中缓存数据
	public void delete(List<String> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
	  for (int i = 0; i < list.size(); i++) {
				String name = list.get(i);
				// Deletes by name alone, so every row carrying the name goes, whatever its id.
				db.delete("fenlei", "name = ?", new String[] { name });
			}
		db.close();
	}

	// 删除数据
	public void delete(String name,String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Both name and id must match, unlike the list overload.
		db.delete("fenlei", "name = ? and fenlei_id = ?", new String[] { name,id });
		db.close();
	}

	/**
	 * 看看该分类id和名称是否已经存在
	 **/
	public boolean isExist2(String name,String id) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String sql = "select * from fenlei where fenlei_id=?";
		// Pulls every row with this id, then the loop looks for one whose name equals name.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			
			String titleCache = cursor.getString(cursor.getColumnIndex("name"));
			// Every row with this fenlei_id is checked against name.
			if (name.equals(titleCache)) {
				isExist = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return isExist;
	}
	
	
	/**
	 * 根据_id和名称查询是否存在
	 **/
	public boolean isExist(String name, int position) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same check as queryIfExist, by _id and name.
		String sql = "select * from fenlei where _id=" + position;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			String titleCache = cursor.getString(cursor.getColumnIndex("name"));
			if (name.equals(titleCache)) {
				isExist = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return isExist;
	}

	// 更新数据
	public void updateCache(int id, CategorieBean categorie) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Renames the row with _id id; its fenlei_id stays as it is.
		String sql = "update fenlei set name=? where _id=" + id;
		db.execSQL(sql, new Object[] { categorie.name });
		db.close();
	}

	// 删除所有缓存数据
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from fenlei"; // 清空数据
		db.execSQL(sql);
		db.close();
	}

	// 获取缓存的条目数量
	public int CaCacheSize() {
		int totalSize = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select fenlei_id from fenlei";
		Cursor cursor = db.rawQuery(sql, null);
		// Number of stored categories, one per row.
		totalSize = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return totalSize;
	}
}
