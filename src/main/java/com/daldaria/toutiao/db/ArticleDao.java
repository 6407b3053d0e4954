/*
 * Caches the articles of one column in their own SQLite file, reached through the nested helper,
 * one row per article in table article. Beans are flattened on insert into fixed columns, with up
 * to three thumbnail urls in image1 to image3, and rebuilt by queryAll. insertIfNoExist guards
 * insert with isExist2, so an article with the same url is stored once. Every method opens its own
 * database handle and closes it before returning, so calls need no order and share no open
 * connection.
 */
package com.daldaria.toutiao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldaria.toutiao.bean.ArticleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 存文章的类，连接到"article"+cid+".db"，表article
 **/
public class ArticleDao {

	/**
	 * Resolves to the nested MyDbHelper below, not the package-level class of the same name, so
	 * this DAO gets table article rather than fenlei.
	 */
	private MyDbHelper helper;

	/**
	 * 构造器里传cid参数，不同栏目存到不同的文件里面去
	 **/
	public ArticleDao(Context context,String cid) {
		// The column id is part of the file name, e.g. cid "5" gives article5.db, so each column's
		// cache is kept apart.
		helper = new MyDbHelper(context, "article"+cid+".db");
	}

	/**
	 * order是排序，indexDB为10时最多只取10条
	 **/
	public List<ArticleBean> queryAll(String order,int indexDB) {
		SQLiteDatabase db=helper.getWritableDatabase();
		// order goes straight in as the ORDER BY clause, for example "_id desc"; null leaves the
		// row order to SQLite.
		Cursor cursor=db.query("article", null, null, null, null, null, order);
		List<ArticleBean> list=new ArrayList<ArticleBean>();
		int indexCors=0;
		while (cursor.moveToNext()) {
			indexCors=indexCors+1;
			ArticleBean articleBean = new ArticleBean();
			articleBean.title = cursor.getString(cursor.getColumnIndex("title"));
			articleBean.pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
			articleBean.tag = cursor.getString(cursor.getColumnIndex("tag"));
			articleBean.share_url = cursor.getString(cursor.getColumnIndex("share_url"));
			articleBean.url = cursor.getString(cursor.getColumnIndex("url"));
			articleBean.thumbnails=new ArrayList<String>();
			// A null or empty image2 marks a row that insert stored with one thumbnail, so one url
			// is restored; otherwise all three are.
			if (cursor.getString(cursor.getColumnIndex("image2")) == null
					|| "".equals(cursor.getString(cursor.getColumnIndex("image2")))) {
				articleBean.thumbnails.add(cursor.getString(cursor.getColumnIndex("image1")));
			} else {
				articleBean.thumbnails.add(cursor.getString(cursor.getColumnIndex("image1")));
				articleBean.thumbnails.add(cursor.getString(cursor.getColumnIndex("image2")));
				articleBean.thumbnails.add(cursor.getString(cursor.getColumnIndex("image3")));
			}
			
			list.add(articleBean);
			// Only indexDB 10 caps the result, stopping after the tenth row; any other value
			// returns every row.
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
	 * 文章url已经存在就不插入，没有的话才插入。这样既当缓存，又不重复
	 **/
	public boolean insertIfNoExist(ArticleBean articleBean) {
		// Returns false and writes nothing when the url is already stored, true after inserting.
		boolean isUrlExist=isExist2(articleBean.url);
		if (isUrlExist) {
			return false;
		} else {
			insert(articleBean);
			return true;
		}
	}
	
	public void insert(ArticleBean articleBean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", articleBean.title);
		// news_id is the url's last path segment, e.g. ".../a/123" gives "123", which isExist2
		// uses to narrow its lookup.
		values.put("news_id", articleBean.url.substring(articleBean.url.lastIndexOf("/")+1));
		values.put("pubtime", articleBean.pubtime);
		values.put("url", articleBean.url);
		values.put("share_url", articleBean.share_url);
		values.put("tag", articleBean.tag);
		// A single thumbnail stores empty image2 and image3, which queryAll reads back as one; any
		// other size needs at least three entries, and only the first three are kept.
		if (articleBean.thumbnails.size()==1) {
			values.put("image1", articleBean.thumbnails.get(0));
			values.put("image2", "");
			values.put("image3", "");
		} else {
			values.put("image1",articleBean.thumbnails.get(0));
			values.put("image2", articleBean.thumbnails.get(1));
			values.put("image3", articleBean.thumbnails.get(2));
		}
		
		db.insert("article", null, values);
		db.close();
	}

	/**
	 * 根据id和title，在数据库中查询是否存在
	 **/
	public boolean queryIfExist(String name, int position) {
		boolean isIdExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Looks up the row by its autoincrement _id and reports true only if its title equals
		// name; no such row gives false.
		String sql = "select * from article where _id=" + position;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			String titleDB =cursor.getString(cursor.getColumnIndex("title"));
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
		// The smallest _id is the earliest inserted row, so this returns its title, or null when
		// the table is empty.
		String sql = "select title from article order by _id asc";
		String title = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			title = cursor.getString(cursor.getColumnIndex("title"));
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
			// Each title removes every row carrying it; titles with no match change nothing.
			db.delete("article", "title = ?", new String[] { name });
		}
		db.close();
	}

	// 删除数据
	public void delete(String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("article", "title = ?", new String[] { name });
		db.close();
	}

	/**
	 * 看看已存的文章url是否已经存在
	 **/
	public boolean isExist2(String name) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String sql = "select * from article where news_id=?";
		// Narrows the rows by news_id, computed the same way as in insert, then the loop confirms
		// with the full url.
		Cursor cursor = db.rawQuery(sql, new String[] { name.substring(name.lastIndexOf("/") + 1) });
		while (cursor.moveToNext()) {
			
			String urlCache = cursor.getString(cursor.getColumnIndex("url"));
			// Every row with this news_id is compared, since urls can share a last segment.
			if (name.equals(urlCache)) {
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
	 * 根据_id和title查询是否存在
	 **/
	public boolean isExist(String name, int position) {
		boolean isExist = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same check as queryIfExist: the row with _id position must have a title equal to name.
		String sql = "select * from article where _id=" + position;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			
			String titleCache = cursor.getString(cursor.getColumnIndex("title"));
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
	public void updateCache(int id, ArticleBean articleBean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the title of row id changes; every other column keeps its stored value.
		String sql = "update article set title=? where _id=" + id;
		db.execSQL(sql, new Object[] { articleBean.title });
		db.close();
	}

	// 删除所有缓存数据
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from article"; // 清空数据
		db.execSQL(sql);
		db.close();
	}

	// 获取缓存的条目数量
	public int CaCacheSize() {
		int totalSize = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select title from article";
		Cursor cursor = db.rawQuery(sql, null);
		// Count of all rows, since the query has no filter.
		totalSize = cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return totalSize;
	}

	/**
	 * 每个栏目一个数据库文件，存文章缓存
	 **/
	class MyDbHelper extends SQLiteOpenHelper {
		/**
		 * The version stays 1 and onUpgrade is empty, so an existing file keeps the schema it was
		 * created with.
		 */
		private static final int DATABASE_VERSION = 1;
		private String DATABASE_NAME = "";
		/**
		 * Mirrors ArticleBean plus news_id and three image columns; _id is assigned by SQLite in
		 * insert order.
		 */
		public final String sql_articles = "create table article("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "news_id VARCHAR(100)," 
				+ "title VARCHAR(100)," 
				+ "pubtime VARCHAR(100)," 
				+ "image1 VARCHAR(100)," 
				+ "image2 VARCHAR(100)," 
				+ "image3 VARCHAR(100)," 
				+ "tag VARCHAR(100)," 
				+ "url VARCHAR(100)," 
				+ "share_url VARCHAR(100)" 
				+ ")";

		public MyDbHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
			DATABASE_NAME = name;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("创建数据库", "-->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			// Runs once, when the file for this cid is first opened, creating table article.
			db.execSQL(sql_articles);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
