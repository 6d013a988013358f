-- The app's own lists (src/main/assets/song.sqlite), built by db/make.sh.
-- database/DbConnectionUserSong.java reads the columns by position (id, name, singer) and
-- compares SongID with quoted text, so the columns keep that order and hold text.
CREATE TABLE SongsPlaylist (SongID TEXT, SongName TEXT, SingerName TEXT);
CREATE TABLE FavoriteSongs (SongID TEXT, SongName TEXT, SingerName TEXT);
