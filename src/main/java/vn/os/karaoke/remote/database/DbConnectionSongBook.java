package vn.os.karaoke.remote.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.manager.InternalConfig;
import vn.os.karaoke.remote.model.Category;
import vn.os.karaoke.remote.model.DatabaseInfo;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.model.Song;
import vn.os.karaoke.remote.vn.sm.lib.StringHelper;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class DbConnectionSongBook extends DbConnection implements IDatabaseConstants {
	
	/** in nhật ký hoạt động*/
	private static final String TAG = DbConnectionSongBook.class.getSimpleName();
	
	private static final boolean IS_ALLOW_EXTERNAL_STOGE =true;
		
	
	/** < constructor của singleton */
	public DbConnectionSongBook(Context mContext) {
		super(mContext, "data54.db");

	}
	
	/**
	 * đếm số lượng bài hát trong toàn bộ cos sở dữ liệu
	 * @return số lượng bài đã đếm được từ cos sở dữ liệu
	 */
	public int countSong() {
		return countSongs(null, -1, -1, -1, 0, -1);
	}

	/**
	 * Tải toàn bộ danh sách bài hát trong toàn bộ cos sở dữ liệu
	 * @param offset - vị trí bắt đaaud tính theo bản ghi
	 * @param limit - số lượng bản ghi cần lẫy ra (số lượng dòng)
	 * @return < danh sách bài hát được yêu cầu 
	 */
	public synchronized ArrayList<Song> loadAllSongs(int offset, int limit) {
		return getSongs(null, -1, -1, -1, 0, -1, offset, limit);
	}
	/**
	 * Tải toàn bộ danh sach ca sĩ với tham số gợi ý về kết quả trả về
	 * @param limit giới hạn bản ghi: có dạng như x,y với x là số bắt đầu lấy và y là số lượng bản ghi cần lấy
	 * @param where : điều kiện song chuỗi để lọc ca sĩ với từ khóa tìm kiếm
	 * @return <ArrayList<Singer> danh sách ca sĩ lấy được từ cos sở dữ liệu
	 */
	public ArrayList<Singer> loadAllSinger(String limit, String where){ // limit là từ.. số đến.. số
		// chỉ truy cập dễ đọc
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);

		// câu truy vấn
		String sql;
		if(where == null){
			sql = String.format("SELECT id, name, name_alias, qindex, gender, location_id FROM singers WHERE has_pic = 1 ORDER BY ordering DESC, hothit DESC, name_alias ASC LIMIT %1$s", limit);
		}
		else{
			sql = String.format("SELECT id, name, name_alias, qindex, gender, location_id FROM singers WHERE %1$s ORDER BY ordering DESC, hothit DESC, name_alias ASC LIMIT %2$s", where, limit);
		}
		XLog.d(TAG, "loadAllSinger sql ="+sql);
		// khởi tạo danh sách
		ArrayList<Singer> listSingers = new ArrayList<Singer>();
		Cursor mCursor = mDBHelper.rawQuery(sql);


		if (mCursor == null) {
		} else if (mCursor.getCount() == 0) {
			mCursor.close();
			mDBHelper.close();
		} else {
			// đọc kết quả
			mCursor.moveToFirst();

			int size = mCursor.getCount();
			int indexColumeId = mCursor.getColumnIndex("id");
			int indexColumeSingerName = mCursor.getColumnIndex("name");
			int indexColumeSingerAlias = mCursor.getColumnIndex("name_alias");
			int indexColumeSingerGender = mCursor.getColumnIndex("gender");
			mCursor.getColumnIndex("song_count");
			mCursor.getColumnIndex("hothit");
			int indexColumeSingerQindex = mCursor.getColumnIndex("qindex");
			int indexColumeSingerLocationId = mCursor.getColumnIndex("location_id");
			mCursor.getColumnIndex("ordering");

			for (int i = 0; i < size; i++) {
				int id = mCursor.getInt(indexColumeId);
				String name = mCursor.getString(indexColumeSingerName);
				String nameAlias = mCursor.getString(indexColumeSingerAlias);
				int gender = mCursor.getInt(indexColumeSingerGender);
				String qIndex = mCursor.getString(indexColumeSingerQindex);
				int locationId = mCursor.getInt(indexColumeSingerLocationId);

				// thêm dữ liệu đã đọc vào danh sách
				Singer singer = new Singer(id, name, nameAlias, gender, 0, 0, qIndex, 0, locationId, 0);
				listSingers.add(singer);

				mCursor.moveToNext();
			}

			mCursor.close();
			mDBHelper.close();
		}
		return listSingers;

	}
	
	/**
	 * đếm số lượng ca sĩ bao gồm bản ghi và biến thể cách viết khác
	 * @param where điều kiện lọc 
	 */
	public int countSinger(String where) {

		// chỉ dễ đọc không cần ghi
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);

		// câu truy vấn
		String sql = "SELECT COUNT (ID) FROM singers";
		if (where != null && where.length() > 0) {
			sql += " WHERE " + where;
		}
		Cursor mCursor = mDBHelper.rawQuery(sql);
		int size = 0;
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				size = mCursor.getInt(0);
			}
			mCursor.close();
		}

		// đóng kết nối cơ sở dữ liệu
		closeDB();

		return size;
	}
	
	
	/**
	 * Tìm kiếm bài hát theo từ khóa và rút từ kết quả tìm kiếm theo offset và limit
	 * @param query : từ khóa
	 * @param offset :vị trí bắt đầu tính theo số thứ tự bản ghi
	 * @param limit : số bản ghi cần lấy
	 * @return danh sách bài hát đạt
	 */
	public ArrayList<Song> searchSong(String query, int offset, int limit) {
		synchronized (this) {
			return getSongs(query, -1, -1, -1, 0, -1, offset, limit);
		}
	}
	/**
	 * đếm số bài hát được tìm thấy từ kết qur truy vấn
	 * @param query từ khóa tìm bài
	 * @return sô bài hát đếm được theo từ khóa cần tìm
	 */
	public int countSearchSong(String query) {
		synchronized (this) {
			return countSongs(query, -1, -1, -1, 0, -1);
		}
	}
	/**
	 * Chức năng: tải danh sách bài hát từ cơ sở dữ liệu theo yêu cầu
	 * @param keyword <String: từ khóa cần tìm
	 * @param categoryId < int> loại bài cần tìm
	 * @param languageId <int> loại ngôn ngữ cần tìm
	 * @param singerId <int> Id ca sĩ cần tìm
	 * @param genderId <int> Giới tính  của người hát cần tìm 
	 * @param ordering <int> vắc xếp kết quả 
	 * @param offset <int> vị trí bắt đầu tính theo bản ghi
	 * @param limit <int> số bản ghi cần lấy
	 * @return danh sách bài hát đã tìm được
	 */
	public ArrayList<Song> getSongs(String keyword, int categoryId, int languageId, int singerId, int genderId, int ordering, int offset, int limit) {

		synchronized (this) {
			// only read
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			// String sql khởi tạo;
			String sql = "SELECT  id, name, name_alias, qindex, singer_id, singer_name, singer_alias, singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, language_id, local, ext, vocal, volume"+
							"  FROM songs";
			//lệnh WHERE luôn đặt sau FROM table
			String queryWhere = "";
			String queryOrder = " ORDER BY ";

			if (ordering == Order.HOTHIT) {	// sắp xếp theo hot
				queryOrder += "hothit DESC, ";
			} else if (ordering == Order.NO) {	// sắp theo no
				queryOrder += "no DESC, ";
			} else if (ordering == Order.NEW) {	// sắp xếp theo mới nhất
				// mới nhất là sắp xếp theo cột ngày tháng
				queryOrder += "date DESC, ";
			}
			// sắp xếp theo ordering và nếu mãi không có hoặc bẳng nhau thì sao đó sắp theo alias
			queryOrder += "ordering DESC, name_alias ASC, lengthes ASC";
		
			// xem có sử dụng từ khóa để tạo câu tìm kiếm hay không
			boolean needAnd = false;
			if (keyword != null && !keyword.isEmpty()) {
				needAnd = true;
				// nhân đôi dấu nháy đơn để từ khóa không phá vỡ câu truy vấn
				String s = StringHelper.convertVnToAscii(" '" + keyword.toUpperCase().replace("'", "''") + "'");
				queryWhere += "((qindex BETWEEN " + s + " AND " + s + " || char(65535))  OR id = "
							+ s +" OR (name_alias BETWEEN " + s + " AND + " + s + " || char(65535)) ";
			
				// ghép với qIndex 1-2-3-4
				DatabaseInfo databaseInfo = getDatabaseInfo();
				if (databaseInfo != null && databaseInfo.getSchema_version() == 1 && databaseInfo.getIndexes_version() == 1) {
						queryWhere += "OR (qindex1 BETWEEN " + s + " AND " + s + " || char(65535)) OR (qindex2 BETWEEN " + s + " AND " + s + " || char(65535)) OR (qindex3 BETWEEN "
										+ s + " AND " + s + " || char(65535)) OR (qindex4 BETWEEN "
										+ s + " AND " + s + " || char(65535)))";
				} else {
					queryWhere += ")";
				}
			}
			// nối danh sách tìm kiếm với loại bài nếu họ có tí nào đó
			if (categoryId > 0) {
				if (needAnd) {
					queryWhere += " AND ";
				}
				queryWhere += "(cat_id = " + categoryId + ") ";
				needAnd = true;
			}

			// nối danh sách tìm kiếm với loại ngôn ngữ nếu nó khác rỗng
			if (languageId >= 0) {
				if (needAnd) {
					queryWhere += " AND ";
				}
				queryWhere += "(language_id = "	+ languageId + ") ";
			}

			// nối id người hát của danh sách tìm kiếm nếu nó khác 0
			if (singerId >0) {
				if(queryWhere.isEmpty()){
					queryWhere +="(singer_id = " + singerId + " OR singer_id2 = " + singerId + " OR singer_id3 = "+singerId+") ";
				}
				else{
					queryWhere +="AND (singer_id = " + singerId + " OR singer_id2 = " + singerId + " OR singer_id3 = "+singerId+") ";
				}
			}
			
			// nối giới tính của người hát để tìm kiếm nếu có giới tính (giới tính thường khác 0)
			if (genderId > 0) {
				if (!queryWhere.isEmpty()) {
					queryWhere += " AND ";
				}
				queryWhere += "(gender = " + genderId + ") ";
			}

			// nối local cùa danh sách bài nếu không có local của cơ sở dữ liệu bài hát trong máy thì không giới hạn
			// nếu có thi để lại 0 or 1 cho danh sách từ máy và từ ổ cứng
			InternalConfig config = App.getInstance().getInternalConfig();
			int local = -1;
			if (config.isShowUndownloadedSongs() && config.isShowHddSongs()) {
				local = -1;
			} else if (config.isShowUndownloadedSongs() && !config.isShowHddSongs()) {
				local = 0;
			} else {
				local = 1;
			}
			if(local>=0){
				if(queryWhere.isEmpty()){
					queryWhere += "(local = " + local + ") ";
				}
				else{
					queryWhere += " AND (local = " + local + ") ";
				}
			}
			// tạo thường chuỗi
			sql += queryWhere.isEmpty() ? "" : " WHERE " + queryWhere;
			// cộng trình tự cần thiết
			sql += queryOrder;

			sql += " LIMIT " + offset + "," + limit;

			XLog.d(TAG, "sql =" + sql);

			Cursor mCursor = mDBHelper.rawQuery(sql);
			ArrayList<Song> listSongs = new ArrayList<Song>();
			if (mCursor == null) {
			} else if (mCursor == null || mCursor.getCount() == 0) {
				mCursor.close();
				mDBHelper.close();
			} else {

				listSongs = getListSongFromCursor(mCursor);
				mCursor.close();
				mDBHelper.close();
			}
			
			return listSongs;
		}
	}
	
	/**
	 * Đọc bản ghi đầu tiên của bảng database_info
	 * @return thông tin cơ sở dữ liệu, hoặc null nếu không đọc được
	 */
	public DatabaseInfo getDatabaseInfo() {
		String sql ="";
		Cursor mCursor = null;
		ArrayList<DatabaseInfo> listDatabaseInfo = null;
		try{
			sql = "SELECT * FROM database_info";
			mCursor = mDBHelper.rawQuery(sql);
			listDatabaseInfo = new ArrayList<DatabaseInfo>();
			if (mCursor == null) {
			} else if (mCursor == null || mCursor.getCount() == 0) {
				mCursor.close();
				return null;
			} else {
				listDatabaseInfo = getListDatabaseInfoFromCursor(mCursor);
				mCursor.close();
				return listDatabaseInfo.get(0);
			}
		
		}
		catch(Exception ex){
			return null;
		}
		return null;
	}
	
	
	

	/**
	 * Tìm thao tác để tính toán...
	 * @param keyword từ khóa tìm kiếm 
	 * @param categoryId mã loại bài hát tìm
	 * @param languageId mã loại ngôn ngữ cần tìm
	 * @param singerId mã ca sĩ cần tìm
	 * @param genderId mã giới tính của Ca sĩ cần tìm
	 * @param ordering loại sắp xếp kết quả
	 * @return Số lượng bài thỏa yêu cầu ở trên..  tính thật
	 */
	public int countSongs(String keyword, int categoryId, int languageId, int singerId, int genderId, int ordering) {
		synchronized (this) {
			// only read
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);

			// String sql khởi tạo;
			String sql = "SELECT COUNT(1) FROM songs";

			//lệnh WHERE luôn đặt sau FROM table
			String queryWhere = "";
			String queryOrder = " ORDER BY ";

			if (ordering == Order.HOTHIT) {	// sắp xếp theo hot
				queryOrder += "hothit DESC, ";
			} else if (ordering == Order.NO) {	// sắp theo no
				queryOrder += "no DESC, ";
			} else if (ordering == Order.NEW) {	// sắp xếp theo mới nhất
				// mới nhất là sắp xếp theo cột ngày tháng
				queryOrder += "date DESC, ";
			}

			queryOrder += "ordering DESC, name_alias ASC, lengthes ASC";
		
			// xem có sử dụng từ khóa để tạo câu tìm kiếm hay không
			boolean needAnd = false;
			if (keyword != null && !keyword.isEmpty()) {
				needAnd = true;
				// nhân đôi dấu nháy đơn để từ khóa không phá vỡ câu truy vấn
				String s = StringHelper.convertVnToAscii(" '" + keyword.toUpperCase().replace("'", "''") + "'");
				queryWhere += "((qindex BETWEEN " + s + " AND " + s + " || char(65535))  OR id = "
							+ s +" OR (name_alias BETWEEN " + s + " AND + " + s + " || char(65535)) ";
			
				// ghép với qIndex 1-2-3-4
				DatabaseInfo databaseInfo = getDatabaseInfo();
				if (databaseInfo != null && databaseInfo.getSchema_version() == 1 && databaseInfo.getIndexes_version() == 1) {
						queryWhere += "OR (qindex1 BETWEEN " + s + " AND " + s + " || char(65535)) OR (qindex2 BETWEEN " + s + " AND " + s + " || char(65535)) OR (qindex3 BETWEEN "
										+ s + " AND " + s + " || char(65535)) OR (qindex4 BETWEEN "
										+ s + " AND " + s + " || char(65535)))";
				} else {
					queryWhere += ")";
				}
			}
			if (categoryId > 0) {
				if (needAnd) {
					queryWhere += " AND ";
				}
				queryWhere += "(cat_id = " + categoryId + ") ";
				needAnd = true;
			}

			if (languageId >= 0) {
				if (needAnd) {
					queryWhere += " AND ";
				}
				queryWhere += "(language_id = "	+ languageId + ") ";
			}

			if (singerId >0) {
				if(queryWhere.isEmpty()){
					queryWhere +="(singer_id = "	+ singerId + " OR singer_id2 = " + singerId + " OR singer_id3 = "+singerId+") ";
				}
				else{
					queryWhere +="AND (singer_id = "	+ singerId + " OR singer_id2 = " + singerId + " OR singer_id3 = "+singerId+") ";
				}
				
			}
			if (genderId > 0) {
				if (!queryWhere.isEmpty()) {
					queryWhere += " AND ";
				}
				queryWhere += "(gender = " + genderId+ ") ";
			}

			InternalConfig config = App.getInstance().getInternalConfig();
			int local = -1;
			if (config.isShowUndownloadedSongs() && config.isShowHddSongs()) {
				local = -1;
			} else if (config.isShowUndownloadedSongs() && !config.isShowHddSongs()) {
				local = 0;
			} else {
				local = 1;
			}
			if(local>=0){
				if(queryWhere.isEmpty()){
					queryWhere += "(local = " + local + ") ";
				}
				else{
					queryWhere += " AND (local = " + local + ") ";
				}
				
			}
			sql += queryWhere.isEmpty() ? "" : " WHERE " + queryWhere;

			sql += queryOrder;

			XLog.d(TAG, "sql =" + sql);

			Cursor mCursor = mDBHelper.rawQuery(sql);
			int size = 0;
			if (mCursor == null) {
				mDBHelper.close();
			} else {
				if (mCursor.moveToFirst()) {
					size = mCursor.getInt(0);
				}
				mCursor.close();
				closeDB();
			}

			return size;
		}
	}



	/**
	 * Lấy danh sách bài hát có Hot ưu tiên cao nhất
	 * @param offset <int> vị trí đọc tính theo bản ghi
	 * @param limit <int> số bản ghi cần đọc
	 * @return danh sách bài hát đã đọc được
	 */
	public ArrayList<Song> getTopSong(int offset, int limit) {
		synchronized (this) {
			return getSongs(null, -1, -1, -1, 0, Order.HOTHIT, offset, limit);
		}
	}

	/**
	 * lấy danh sách các bài hát trong một loai đề mục cụ thể xác định dựa vào thuộc tính đã nhập và dựa vào ID của danh mục tương ứng
	 * @param type : int số thứ tự của gợi ý về nó
	 * @param categoryType <int> loại danh mục
	 * @param limit <String> giới hạn tìm 
	 * @return luôn trả về null
	 */
	public ArrayList<Song> getCategoryDetail(int type, int categoryType, String limit) {
		return null;
	}

	/**
	 * Đếm số lượng bài hát trong cơ sở dữ liệu
	 * Giải thích thông numver truyền vào như sau:
	 * 	- Loại âm nhạc
	 *  - Ngôn ngữ
	 *  - Toàn bộ dữ liệu 
	 *  - Giới tính của người hát
	 * @param type: số thứ tự của ID loại bài hát
	 * @param categoryType : vào quy ước nó là số hiệu của một bảng trong cơ sở dữ liệu
	 * @return <int> Số lượng bài đếm được ở trên kia
	 */
	public int countCategoryDetail(int type, int categoryType) {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		String sql = String.format("SELECT ID FROM songs WHERE cat_id = %1$s", String.valueOf(type));

		if (categoryType == 1) {	// categoryType == 1 -> loại bài hát
			sql = String.format("SELECT ID FROM songs WHERE cat_id = %1$s", String.valueOf(type));
		} else if (categoryType == 2) {	// categoryType == 2 -> ngôn ngữ
			sql = String.format("SELECT ID FROM songs WHERE language_id = %1$s", String.valueOf(type));
		} else if (categoryType == 3) {	// categoryType == 3 -> chọn toàn bộ
			sql = String.format("SELECT ID FROM songs");
		} else if (categoryType == 4) { // categoryType == 4 -> giới tính của người hát 
			sql = String.format("SELECT ID FROM songs WHERE gender = %1$s", String.valueOf(type));
		}

		XLog.d("sql: " + sql);
		
		Cursor mCursor = mDBHelper.rawQuery(sql);
		int size = 0;
		if (mCursor.moveToFirst()) {
			size = mCursor.getCount();
		}
		mCursor.close();
		closeDB();

		return size;
	}

	/**
	 * Lấy danh sách bài hát của một ca sĩ  trong cơ sở dữ liệu xác định bt số thứ tự lưu trong bản ghi bài hát và cũng được theo vị trí câu lệnh
	 * nó là offset và số bản ghi cần đọc();
	 * @param singerId <int> số thứ tự của giọng ca cần tìm
	 * @param offset <int> vị trí bắt đầu đọc theo bản ghi đọc
	 * @param limit <int> xác định số lượng bản ghi cần đọc
	 * @return danh sách bài hát đã đọc được từ kết quả truy vấn
	 */
	public synchronized ArrayList<Song> getSongBySinger(int singerId, int offset, int limit) {
		return getSongs(null, -1, -1, singerId, 0, -1, offset, limit);
	}

	/**
	 * Lấy các bài hát mới nhất của cơ sở dữ liệu thông qua têu 
	 * @param offset :vị trí bắt đầu tính theo bản ghi trong cơ sở dữ liệu
	 * @param limit : số lượng bản ghi được phép lấy về
	 * @return danh sách bài hát đã đọc được
	 */
	public synchronized ArrayList<Song> getNewSong(int offset, int limit) {
		return getSongs(null, -1, -1, -1, 0, Order.NEW, offset, limit);
	}

	/**
	 * Tải về danh sách bài hát có ID trong listSongID
	 * @param listSongId < String[]>: danh sách ID cần đọc
	 * @return danh sách bài hát đã đọc được
	 */
	public synchronized ArrayList<Song> getSongListId(String[] listSongId) {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Cursor mCursor = null;
		try {
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			String whereClause = " ID IN (";
			boolean isFirst = true;
			for (String songId : listSongId) {
				if (songId != null && songId.length() > 0) {
					long id;
					try {
						id = Long.parseLong(songId.trim());
					} catch (NumberFormatException nfe) {
						continue;
					}
					if (isFirst) {
						whereClause += id;
					} else {
						whereClause += " , " + id;
					}
					isFirst = false;
				}
			}

			String sql = "SELECT id, name, name_alias, qindex, singer_id, singer_name, singer_alias, singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, language_id, local, ext, vocal, volume FROM songs WHERE " + whereClause + ")";
			
			XLog.d("sql", sql);
			
			mCursor = mDBHelper.rawQuery(sql);
			if (mCursor == null) {
			} else if (mCursor.getCount() == 0) {
				mCursor.close();
				mDBHelper.close();
			} else {
				listSongs = getListSongFromCursor(mCursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mDBHelper.close();
			}
		}

		return listSongs;
	}

	/**
	 * Đếm số lượng bài hát của một ca sĩ  đã nhập
	 * @param singerId số đăng ký của ca sĩ thắc mắc ở trên
	 * @return trả lại con số như tên của nó đấy
	 */
	public int countSongBySinger(int singerId) {
		return countSongs(null, -1, -1, singerId, 0, -1);
	}

	/**
	 * Tìm kiếm bài hát theo đúng những thông số được lưu trong PlayQueue
	 * @param mPlayQueue <!--ArrayList<Integer>--> Một ArrayList toàn số nguyên, mỗi số là một id của bài hát
	 * @return <ArrayList<Song> danh sách bài hát thỏa yêu cầu
	 */
	public synchronized ArrayList<Song> getListSong(ArrayList<Integer> mPlayQueue) {
		// chỉ đọc không ghi
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);

		if (mPlayQueue == null || mPlayQueue.size() == 0) {
			return null;
		}
		
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Cursor mCursor = null;
		try {
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			String whereClause = "ID IN (";
			boolean isFirst = true;
			for (int songId : mPlayQueue) {
				if (songId > 0) {
					if (isFirst) {
						whereClause += songId;
					} else {
						whereClause += " , " + songId ;
					}
					isFirst = false;
				}
			}

			String sql = "SELECT id, name, name_alias, qindex, singer_id, singer_name, singer_alias, singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, language_id, local, ext, vocal, volume FROM songs WHERE " + whereClause + ")";
			mCursor = mDBHelper.rawQuery(sql);
			if (mCursor == null) {
			} else {
				listSongs = getListSongFromCursor(mCursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
			//đóng kết nói phát
			mDBHelper.close();
		}

		return listSongs;
	}
	/**
	 * Đọc dữ liệu được lưu trong con trỏ đã trỏ đến câu truy vấn để lưu vào danh sách toàn bộ các bài hát  trong cơ sở dữ liệu
	 * @param mCursor <Cursor> được khai báo ở ngoài
	 * @return < ArrayList<Song> danh sách toàn bộ bài hát đã đọc đạt
	 */
	private ArrayList<Song> getListSongFromCursor(Cursor mCursor) {

		ArrayList<Song> listSongs = new ArrayList<Song>();
		if (mCursor.getCount() == 0) {

		} else {
			mCursor.moveToFirst();

			int size = mCursor.getCount();
			int indexColumeId = mCursor.getColumnIndex("id");
			int indexColumeName = mCursor.getColumnIndex("name");
			int indexColumeNameAlias = mCursor.getColumnIndex("name_alias");
			int indexCatId = mCursor.getColumnIndex("cat_id");
			mCursor.getColumnIndex("lyric_id");
			int indexSingerId = mCursor.getColumnIndex("singer_id");
			int indexSingerId2 = mCursor.getColumnIndex("singer_id2");
			int indexSingerId3 = mCursor.getColumnIndex("singer_id3");
			int indexSingerName = mCursor.getColumnIndex("singer_name");

			int indexSingerAlias = mCursor.getColumnIndex("singer_alias");
			int indexSingerName2 = mCursor.getColumnIndex("singer_name2");
			int indexSingerAlias2 = mCursor.getColumnIndex("singer_alias2");
			int indexSingerName3 = mCursor.getColumnIndex("singer_name3");
			int indexSingerAlias3 = mCursor.getColumnIndex("singer_alias3");
			int indexGender = mCursor.getColumnIndex("gender");
			int indexLanguageId = mCursor.getColumnIndex("language_id");
			int indexMtvOrVcd = mCursor.getColumnIndex("vocal");
			mCursor.getColumnIndex("lengthes");
			int indexQIndex = mCursor.getColumnIndex("qindex");
			mCursor.getColumnIndex("stroke");
			int indexVolume = mCursor.getColumnIndex("volume");
			mCursor.getColumnIndex("date");
			int indexLocal = mCursor.getColumnIndex("local");
			mCursor.getColumnIndex("converted");
			mCursor.getColumnIndex("ordering");

			for (int i = 0; i < size; i++) {

				int id = mCursor.getInt(indexColumeId);
				String name = mCursor.getString(indexColumeName);
				String nameAlias = mCursor.getString(indexColumeNameAlias);
				int catId = mCursor.getInt(indexCatId);
				int singerId = mCursor.getInt(indexSingerId);
				int singerId2 = mCursor.getInt(indexSingerId2);
				int singerId3 = mCursor.getInt(indexSingerId3);
				String singerName = mCursor.getString(indexSingerName);
				
				String singerAlias = mCursor.getString(indexSingerAlias);
				String singerName2 = mCursor.getString(indexSingerName2);
				String singerAlias2 = mCursor.getString(indexSingerAlias2);
				String singerName3 = mCursor.getString(indexSingerName3);
				String singerAlias3 = mCursor.getString(indexSingerAlias3);
				
				int gender = mCursor.getInt(indexGender);
				int languageId = mCursor.getInt(indexLanguageId);
				String vocal = mCursor.getString(indexMtvOrVcd);
				String qIndex = mCursor.getString(indexQIndex);
				int volume = mCursor.getInt(indexVolume);
				int local = mCursor.getInt(indexLocal);

				// thêm dữ liệu đã đọc vào danh sách
				Song song = new Song(id, name, nameAlias, catId, 0, singerId, singerId2, singerId3, singerName, singerAlias, singerName2, singerAlias2, singerName3, singerAlias3, gender, languageId, vocal, 0, qIndex, 0, volume, "", local, 0, 0);
				
				listSongs.add(song);

				mCursor.moveToNext();

			}

		}

		return listSongs;
	}

	private ArrayList<DatabaseInfo> getListDatabaseInfoFromCursor(Cursor mCursor) {

		ArrayList<DatabaseInfo> listDatabaseInfos = new ArrayList<DatabaseInfo>();
		if (mCursor.getCount() == 0) {

		} else {
			mCursor.moveToFirst();

			int size = mCursor.getCount();
			int indexColumeId = mCursor.getColumnIndex("id");
			int indexColumeSchemaVersion = mCursor.getColumnIndex("schema_version");
			int indexColumeIndexesVersion = mCursor.getColumnIndex("indexes_version");

			for (int i = 0; i < size; i++) {

				int id = mCursor.getInt(indexColumeId);
				int schema_version = mCursor.getInt(indexColumeSchemaVersion);
				int indexes_version = mCursor.getInt(indexColumeIndexesVersion);

				DatabaseInfo databaseInfo = new DatabaseInfo();
				databaseInfo.setId(id);
				databaseInfo.setSchema_version(schema_version);
				databaseInfo.setIndexes_version(indexes_version);

				// thêm dữ liệu đã đọc vào danh sách
				listDatabaseInfos.add(databaseInfo);

				mCursor.moveToNext();
			}
		}
		return listDatabaseInfos;
	}

	/**
	 * Tải toàn bộ danh mục phân loại ngôn ngữ từ cơ sở dữ liệu
	 * @return <ArrayList<Category> danh sách phâ loia
	 */
	public ArrayList<Category> getCategoryByLanguage() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		ArrayList<Category> listCategory = new ArrayList<Category>();
		String sql = "SELECT id,name,parent_id FROM languages";
		Cursor cursor = mDBHelper.rawQuery(sql);
		if (cursor == null) {

		} else if (cursor.getCount() == 0) {
			cursor.close();
			mDBHelper.close();
		} else {
			cursor.moveToFirst();

			int size = cursor.getCount();
			int indexColumeId = cursor.getColumnIndex("id");
			int indexColumeName = cursor.getColumnIndex("name");

			for (int i = 0; i < size; i++) {
				int id = cursor.getInt(indexColumeId);
				String name = cursor.getString(indexColumeName);

				// 2 là loại danh mục theo ngôn ngữ
				Category category = new Category(id, name, 2);
				listCategory.add(category);

				cursor.moveToNext();

			}
			cursor.close();
			mDBHelper.close();
		}
		return listCategory;
	}

	public ArrayList<Category> getCategoryByCategory() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		ArrayList<Category> listCategory = new ArrayList<Category>();
		String sql = "SELECT id,name FROM categories";
		Cursor cursor = mDBHelper.rawQuery(sql);
		if (cursor == null) {

		} else if (cursor.getCount() == 0) {
			cursor.close();
			mDBHelper.close();
		} else {
			cursor.moveToFirst();
			int size = cursor.getCount();
			// phụ lục giá trị chỉ số;
			int indexColumeId = cursor.getColumnIndex("id");
			int indexColumeName = cursor.getColumnIndex("name");
			// vòng lặp đọc text
			for (int i = 0; i < size; i++) {
				int id = cursor.getInt(indexColumeId);
				String name = cursor.getString(indexColumeName);
				// tạo bản ghi và thêm vào danh sách; 1 là loại danh mục theo thể loại
				Category category = new Category(id, name, 1);
				listCategory.add(category);
				cursor.moveToNext();
			}
			// bỏ con trỏ đi đó
			cursor.close();
			mDBHelper.close();
		}
		return listCategory;
	} 


	/**
	 * Ghi cập nhật lại thông số local thông qua ID của bài
	 * @param songId ID của bài hát
	 * @param local giá trị local mới
	 */
	public void updateSongLocal(int songId, int local) {

		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);

		String[] value = {String.valueOf(local)};
		String[] columeUpdate = {"local"};

		mDBHelper.update("songs", columeUpdate, value, " id = " + songId, null);
		closeDB();
	}

	/**
	 * Tượng trưng chạy đến ID số băng để đọc dê?
	 * @param songId ID của bài hát tìm kiếm
	 * @return Trả liền con số thuộc tính "local" cũng như kết quả của truy vấn
	 */
	public int getSongLocal(int songId) {

		int local = -1;
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		String sql = "SELECT * FROM songs WHERE id = " + songId;
		Cursor cursor = mDBHelper.rawQuery(sql);
		if(cursor.getCount() >0){
			cursor.moveToFirst();
			int indexColumeLocal = cursor.getColumnIndex("local");
			local = cursor.getInt(indexColumeLocal);
		}
		cursor.close();
		closeDB();
		return local;
	}

	/**
	 * đóng kết nối cơ sở dữ liệu
	 */
	public void closeDB() {
		mDBHelper.close();
	}
}
