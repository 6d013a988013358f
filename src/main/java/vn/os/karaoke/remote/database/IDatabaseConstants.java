/*
 * Holds the table names, column names, database file names and SQL text shared by the song and
 * singer lookups. The query constants are templates whose %1$s and %2$s placeholders use
 * java.util.Formatter positional syntax, so the same argument can fill several slots. Order and
 * Gender hold small integer codes.
 */
package vn.os.karaoke.remote.database;

public interface IDatabaseConstants {

	/**
	 * Negative marker value; it differs from the zero that Gender.GENDER_NONE uses and equals
	 * Order.NONE.
	 */
	public static final int INVALID = -1;
	public static final String TABLE_STAR = "singers";
	public static final String TABLE_DATABASE_INFO = "database_info";
	public static final String TABLE_FAVORITE_SONG = "FavoriteSongs";
	public static final String TABLE_LIST_SONG = "SongsPlaylist";
	public static final String TABLE_SONG = "songs";

	/**
	 * Column names of the songs table; the same names appear literally in QUERY_STRING_SONG and
	 * the ORDER BY clauses below.
	 */
	public static final String FIELD_SONG_ID = "id";
	public static final String FIELD_SONG_NAME = "name";
	public static final String FIELD_SONG_NAME_ALIAS = "name_alias";
	public static final String FIELD_SONG_QINDEX = "qindex";
	public static final String FIELD_SONG_STROKE = "stroke";
	public static final String FIELD_SONG_SINGER_ID = "singer_id";
	public static final String FIELD_SONG_SINGER_ID2 = "singer_id2";
	public static final String FIELD_SONG_SINGER_ID3 = "singer_id3";
	public static final String FIELD_SONG_SINGER_NAME = "singer_name";
	public static final String FIELD_SONG_SINGER_NAME2 = "singer_name2";
	public static final String FIELD_SONG_SINGER_NAME3 = "singer_name3";
	public static final String FIELD_SONG_SINGER_ALIAS = "singer_alias";
	public static final String FIELD_SONG_SINGER_ALIAS2 = "singer_alias2";
	public static final String FIELD_SONG_SINGER_ALIAS3 = "singer_alias3";
	public static final String FIELD_SONG_GENDER = "gender";
	public static final String FIELD_SONG_DATE = "date";
	public static final String FIELD_SONG_LYRIC_ID = "lyric_id";
	public static final String FIELD_SONG_CAT_ID = "cat_id";
	public static final String FIELD_SONG_LANGUAGE_ID = "language_id";
	public static final String FIELD_SONG_NO = "no";
	public static final String FIELD_SONG_MTVORVCD = "vocal";
	public static final String FIELD_SONG_LENGTHES = "lengthes";
	public static final String FIELD_SONG_CONVERTED = "converted";
	public static final String FIELD_SONG_ORDERING = "ordering";
	public static final String FIELD_SONG_VOLUME = "volume";
	public static final String FIELD_SONG_LOCAL = "local";

	public static final String FIELD_DISCO_TYPE = "Type";

	/**
	 * Song column names in a fixed order, so an index into this array picks one column; it lists
	 * 23 names and leaves out the third singer's id, name and alias columns.
	 */
	public static final String[] COLUMES_TABLE_SONG = { FIELD_SONG_NO, FIELD_SONG_ID, FIELD_SONG_NAME, FIELD_SONG_NAME_ALIAS,
			FIELD_SONG_CAT_ID, FIELD_SONG_LYRIC_ID, FIELD_SONG_SINGER_ID, FIELD_SONG_SINGER_ID2, FIELD_SONG_SINGER_NAME,
			FIELD_SONG_SINGER_NAME2, FIELD_SONG_SINGER_ALIAS, FIELD_SONG_SINGER_ALIAS2, FIELD_SONG_GENDER, FIELD_SONG_LANGUAGE_ID,
			FIELD_SONG_MTVORVCD, FIELD_SONG_LENGTHES, FIELD_SONG_QINDEX, FIELD_SONG_STROKE, FIELD_SONG_VOLUME, FIELD_SONG_DATE,
			FIELD_SONG_LOCAL, FIELD_SONG_CONVERTED, FIELD_SONG_ORDERING };

	/**
	 * Column names for the user song table, capitalised unlike the songs table columns.
	 */
	public static final String FIELD_USER_SONG_ID = "SongID";
	public static final String FIELD_USER_SONG_NAME = "SongName";
	public static final String FIELD_USER_SONG_ACTOR = "SingerName";

	
	/**
	 * Singer column names; several share their string value with a song column (id, name, qindex,
	 * gender, name_alias, ordering), so either constant gives the same SQL text.
	 */
	public static final String FIELD_SINGER_ID= "id";
	public static final String FIELD_SINGER_NAME = "name";
	public static final String FIELD_SINGER_QINDEX = "qindex";
	public static final String FIELD_SINGER_GENDER = "gender";
	public static final String FIELD_SINGER_LOCATION_ID = "location_id";
	public static final String FIELD_SINGER_NAME_ALIAS = "name_alias";
	public static final String FIELD_SINGER_SONG_COUNT = "song_count";
	public static final String FIELD_SINGER_HAS_PIC = "has_pic";
	public static final String FIELD_SINGER_HOTHIT = "hothit";
	public static final String FIELD_SINGER_ORDERING = "ordering";
	
	
	/**
	 * Column order for the user song table: id, then song name, then singer name.
	 */
	public static final String[] COLUMES_TABLE_USER_SONG = { FIELD_USER_SONG_ID, FIELD_USER_SONG_NAME, FIELD_USER_SONG_ACTOR };

	/**
	 * Version number and file names of the two database files used by this package.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_SONGBOOK_NAME = "data54.db";
	public static final String DATABASE_USER_SONG = "song.sqlite";

	/**
	 * Starts and ends with a space so that "SELECT" + this + "FROM" gives "SELECT id, ... volume
	 * FROM"; without the spaces the keywords would be glued to the first and last column names.
	 */
	public static final String QUERY_STRING_SONG = " id, name, name_alias, qindex, singer_id, singer_name, singer_alias, "
			+ "singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, "
			+ "language_id, local, ext, vocal, volume ";
	public static final int SIZE_QUERY_DEFAULT = 20;
	public static final String QUERY_STRING_SINGER = " id, name, name_alias, qindex, gender, location_id ";
	public static final int SIZE_QUERY_SINGER_DEFAULT = 21;

	public static String SQL_COUNT_SINGER = "SELECT COUNT (ID) FROM singers";
	/**
	 * %1$s is the row limit; the newest dates come first, with ties broken by ordering, then
	 * alphabetical alias, then length.
	 */
	public static String SQL_GET_NEW_SONG = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs ORDER BY date DESC, ordering DESC, name_alias ASC, lengthes ASC LIMIT %1$s";
	/**
	 * Only songs with a positive Hothit value are returned, highest first; %1$s is the limit.
	 */
	public static final String SQL_GET_TOP_SONG = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs WHERE Hothit>0 ORDER BY Hothit DESC, ordering DESC, name_alias ASC, lengthes ASC LIMIT %1$s";
	public static final String SQL_GET_CATEGORIES = "SELECT id,name FROM categories";
	public static final String SQL_GET_LANGUAGES = "SELECT id,name,parent_id FROM languages";
	public static final String SQL_GET_CATEGORY_DETAIL_ALL = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs ORDER BY ordering DESC, name_alias ASC, lengthes ASC LIMIT %1$s";
	/**
	 * Selects one ID per matching row rather than COUNT, so the count is the number of rows
	 * returned.
	 */
	public static final String SQL_COUNT_CATEGORY_DETAIL = "SELECT ID FROM songs";
	/**
	 * Takes two arguments: formatting with 5 and 20 gives "... WHERE cat_id = 5 ORDER BY ... LIMIT
	 * 20".
	 */
	public static final String SQL_GET_CATEGORY_DETAIL_BY_TYPE = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs WHERE cat_id = %1$s ORDER BY ordering DESC, name_alias ASC, lengthes ASC LIMIT %2$s";
	public static final String SQL_GET_CATEGORY_DETAIL_BY_SEX = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs WHERE Sex = %1$s ORDER BY ordering DESC, name_alias ASC, lengthes ASC LIMIT %2$s";
	public static final String SQL_COUNT_CATEGORY_DETAIL_BY_TYPE = "SELECT ID FROM songs WHERE cat_id = %1$s";
	public static final String SQL_COUNT_CATEGORY_DETAIL_BY_SEX = "SELECT ID FROM songs WHERE gender = %1$s";
	public static final String SQL_GET_CATEGORY_DETAIL_BY_LANGUAGE = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs WHERE language_id = %1$s ORDER BY ordering DESC, name_alias ASC, lengthes ASC LIMIT %2$s";
	public static final String SQL_COUNT_CATEGORY_DETAIL_BY_LANGUAGE = "SELECT ID FROM songs WHERE language_id = %1$s";
	public static final String SQL_GET_ALL_SINGER = "SELECT" + QUERY_STRING_SINGER
			+ "FROM singers WHERE has_pic = 1 ORDER BY ordering DESC, hothit DESC, name_alias ASC LIMIT %1$s";
	/**
	 * %1$s is inserted verbatim as the whole WHERE condition, so the caller supplies complete SQL
	 * such as a comparison; %2$s is the limit.
	 */
	public static final String SQL_GET_ALL_SINGER_FILTER = "SELECT" + QUERY_STRING_SINGER
			+ "FROM singers WHERE %1$s ORDER BY ordering DESC, hothit DESC, name_alias ASC LIMIT %2$s";
	/**
	 * The single %1$s argument fills all three quoted slots, so a song matches when the singer is
	 * in any of its three singer positions.
	 */
	public static final String SQL_GET_SONG_BY_SINGER = "SELECT" + QUERY_STRING_SONG
			+ "FROM songs WHERE songs.singer_id = '%1$s' OR songs.singer_id2 = '%1$s' OR songs.singer_id3 = '%1$s' ORDER BY"
			+ " ordering DESC, name_alias ASC, lengthes ASC LIMIT %2$s";
	/**
	 * The id is placed inside quotes, so a single song is matched by the text form of its ID.
	 */
	public static final String SQL_GET_LIST_SONG = "SELECT" + QUERY_STRING_SONG + "FROM songs WHERE ID ='%1$s'";
	public static final String SQL_GET_ALL_SONG = "SELECT" + QUERY_STRING_SONG + "FROM songs LIMIT %1$s";

	/**
	 * Ends with "WHERE " and no condition, so it is only valid SQL after the caller appends one.
	 */
	public static final String SQL_GET_SONG_BY_LIST_ID = "SELECT" + QUERY_STRING_SONG + "FROM songs WHERE ";
	
	/**
	 * Sort mode codes; NONE uses the same -1 as INVALID.
	 */
	public class Order {
		public static final int NONE = -1;
		public static final int HOTHIT = 1;
		public static final int NO = 2;
		public static final int NEW = 3;
	}

	/**
	 * Numeric gender codes, with 0 meaning none and 1 to 3 for band, male and female.
	 */
	public class Gender {
		public static final int GENDER_NONE = 0;
		public static final int GENDER_BAND = 1;
		public static final int GENDER_MALE = 2;
		public static final int GENDER_FEMALE = 3;
	}

}
