-- The app's song book (src/main/assets/data54.db), built by db/make.sh.
-- Tables and columns are those the SQL in database/DbConnectionSongBook.java reads.
-- name_alias, qindex and the singer aliases are upper-case ASCII: the app upper-cases the typed
-- keyword, drops the Vietnamese marks and searches them by prefix. qindex holds the initials.

CREATE TABLE database_info (id INTEGER, schema_version INTEGER, indexes_version INTEGER);
-- id: the song book's data version. schema 1 + indexes 1 make the search use qindex1..4 too.
INSERT INTO database_info VALUES (54, 1, 1);

CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO categories VALUES (1, 'Nhạc Trẻ'), (2, 'Trữ Tình'), (3, 'Thiếu Nhi'), (4, 'Nhạc Ngoại');

CREATE TABLE languages (id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER DEFAULT 0);
INSERT INTO languages (id, name) VALUES (1, 'Tiếng Việt'), (2, 'English');

-- gender: 1 band, 2 male, 3 female (IDatabaseConstants.Gender)
CREATE TABLE singers (id INTEGER PRIMARY KEY, name TEXT, name_alias TEXT, qindex TEXT, gender INTEGER,
  location_id INTEGER, has_pic INTEGER DEFAULT 1, ordering INTEGER DEFAULT 0, hothit INTEGER DEFAULT 0,
  song_count INTEGER DEFAULT 0);
INSERT INTO singers (id, name, name_alias, qindex, gender, location_id, hothit) VALUES
  (1, 'Minh Anh', 'MINH ANH', 'MA', 3, 1, 90),
  (2, 'Quang Huy', 'QUANG HUY', 'QH', 2, 1, 80),
  (3, 'Thu Hà', 'THU HA', 'TH', 3, 1, 70),
  (4, 'Đức Long', 'DUC LONG', 'DL', 2, 1, 60),
  (5, 'Nhóm Mây Trắng', 'NHOM MAY TRANG', 'NMT', 1, 1, 50),
  (6, 'Lan Phương', 'LAN PHUONG', 'LP', 3, 1, 40),
  (7, 'Hoàng Nam', 'HOANG NAM', 'HN', 2, 1, 30),
  (8, 'Nhóm Gió Xanh', 'NHOM GIO XANH', 'NGX', 1, 1, 20),
  (9, 'Anna Rivers', 'ANNA RIVERS', 'AR', 3, 2, 35),
  (10, 'The Lanterns', 'THE LANTERNS', 'TL', 1, 2, 25),
  (11, 'Tom Kessler', 'TOM KESSLER', 'TK', 2, 2, 15),
  (12, 'Bảo Ngọc', 'BAO NGOC', 'BN', 3, 1, 10);

-- local: 1 = the file is on the box's disk, 0 = not downloaded yet. The singer names, aliases and
-- the gender are copied from singers by db/make.sh.
CREATE TABLE songs (id INTEGER PRIMARY KEY, name TEXT, name_alias TEXT, qindex TEXT,
  qindex1 TEXT DEFAULT '', qindex2 TEXT DEFAULT '', qindex3 TEXT DEFAULT '', qindex4 TEXT DEFAULT '',
  singer_id INTEGER DEFAULT 0, singer_name TEXT DEFAULT '', singer_alias TEXT DEFAULT '',
  singer_id2 INTEGER DEFAULT 0, singer_name2 TEXT DEFAULT '', singer_alias2 TEXT DEFAULT '',
  singer_id3 INTEGER DEFAULT 0, singer_name3 TEXT DEFAULT '', singer_alias3 TEXT DEFAULT '',
  gender INTEGER DEFAULT 0, date TEXT, cat_id INTEGER, language_id INTEGER, local INTEGER,
  ext TEXT DEFAULT 'mp4', vocal TEXT DEFAULT '1', volume INTEGER DEFAULT 80,
  hothit INTEGER DEFAULT 0, no INTEGER DEFAULT 0, ordering INTEGER DEFAULT 0, lengthes INTEGER DEFAULT 240);
INSERT INTO songs (id, name, name_alias, qindex, singer_id, singer_id2, cat_id, language_id, local, date, hothit, lengthes) VALUES
  (1001, 'Mùa Xuân Về', 'MUA XUAN VE', 'MXV', 1, 0, 1, 1, 1, '2020-01-05', 95, 245),
  (1002, 'Chiều Trên Sông', 'CHIEU TREN SONG', 'CTS', 2, 0, 2, 1, 1, '2020-01-20', 88, 262),
  (1003, 'Con Đường Nhỏ', 'CON DUONG NHO', 'CDN', 3, 0, 1, 1, 1, '2020-02-11', 70, 231),
  (1004, 'Giọt Nắng Sớm', 'GIOT NANG SOM', 'GNS', 4, 0, 1, 1, 1, '2020-03-02', 64, 250),
  (1005, 'Hạt Mưa Đêm', 'HAT MUA DEM', 'HMD', 6, 0, 1, 1, 0, '2020-03-18', 58, 224),
  (1006, 'Bên Hàng Cau', 'BEN HANG CAU', 'BHC', 7, 0, 2, 1, 1, '2020-04-07', 51, 280),
  (1007, 'Tiếng Ve Gọi Hè', 'TIENG VE GOI HE', 'TVGH', 5, 0, 1, 1, 1, '2020-04-25', 47, 236),
  (1008, 'Chú Mèo Con', 'CHU MEO CON', 'CMC', 12, 0, 3, 1, 1, '2020-05-09', 40, 150),
  (1009, 'Ông Trăng Cười', 'ONG TRANG CUOI', 'OTC', 12, 0, 3, 1, 1, '2020-05-30', 36, 162),
  (1010, 'Dòng Sông Quê', 'DONG SONG QUE', 'DSQ', 2, 0, 2, 1, 1, '2020-06-14', 33, 271),
  (1011, 'Phố Đêm', 'PHO DEM', 'PD', 1, 0, 1, 1, 1, '2020-07-01', 30, 219),
  (1012, 'Ngày Mai Nắng Lên', 'NGAY MAI NANG LEN', 'NMNL', 8, 0, 1, 1, 0, '2020-07-22', 28, 243),
  (1013, 'Hẹn Em Mùa Thu', 'HEN EM MUA THU', 'HEMT', 4, 0, 2, 1, 1, '2020-08-10', 26, 266),
  (1014, 'Cánh Diều Tuổi Thơ', 'CANH DIEU TUOI THO', 'CDTT', 3, 0, 3, 1, 1, '2020-08-29', 24, 175),
  (1015, 'Biển Xanh', 'BIEN XANH', 'BX', 6, 0, 1, 1, 1, '2020-09-16', 22, 228),
  (1016, 'Lời Ru Của Mẹ', 'LOI RU CUA ME', 'LRCM', 12, 0, 2, 1, 1, '2020-10-03', 20, 255),
  (1017, 'Đêm Hội Làng', 'DEM HOI LANG', 'DHL', 5, 0, 2, 1, 1, '2020-10-21', 18, 240),
  (1018, 'Gió Mùa Về', 'GIO MUA VE', 'GMV', 7, 0, 1, 1, 0, '2020-11-08', 16, 233),
  (1019, 'Một Chút Nhớ', 'MOT CHUT NHO', 'MCN', 1, 0, 1, 1, 1, '2020-11-27', 14, 212),
  (1020, 'Con Thuyền Xa Bến', 'CON THUYEN XA BEN', 'CTXB', 2, 0, 2, 1, 1, '2020-12-15', 12, 290),
  (1021, 'Bài Ca Hạnh Phúc', 'BAI CA HANH PHUC', 'BCHP', 1, 2, 1, 1, 1, '2021-01-04', 60, 258),
  (1022, 'Tình Ca Mùa Hạ', 'TINH CA MUA HA', 'TCMH', 3, 4, 1, 1, 1, '2021-01-23', 55, 247),
  (1023, 'Sân Trường Ngày Ấy', 'SAN TRUONG NGAY AY', 'STNA', 8, 0, 1, 1, 1, '2021-02-12', 10, 238),
  (1024, 'Bước Chân Lữ Khách', 'BUOC CHAN LU KHACH', 'BCLK', 4, 0, 2, 1, 0, '2021-03-03', 9, 276),
  (1025, 'Hoa Sữa', 'HOA SUA', 'HS', 6, 0, 2, 1, 1, '2021-03-24', 8, 230),
  (1026, 'Phút Giây Bình Yên', 'PHUT GIAY BINH YEN', 'PGBY', 3, 0, 1, 1, 1, '2021-04-13', 7, 221),
  (1027, 'Summer Lights', 'SUMMER LIGHTS', 'SL', 9, 0, 4, 2, 1, '2021-05-02', 66, 214),
  (1028, 'Paper Boats', 'PAPER BOATS', 'PB', 10, 0, 4, 2, 1, '2021-05-21', 45, 199),
  (1029, 'Highway Home', 'HIGHWAY HOME', 'HH', 11, 0, 4, 2, 1, '2021-06-09', 38, 226),
  (1030, 'Midnight Radio', 'MIDNIGHT RADIO', 'MR', 9, 0, 4, 2, 0, '2021-06-28', 32, 241),
  (1031, 'Open Window', 'OPEN WINDOW', 'OW', 10, 0, 4, 2, 1, '2021-07-17', 27, 205),
  (1032, 'Silver Rain', 'SILVER RAIN', 'SR', 11, 0, 4, 2, 1, '2021-08-05', 23, 232),
  (1033, 'Count The Stars', 'COUNT THE STARS', 'CTS', 9, 11, 4, 2, 1, '2021-08-24', 19, 218),
  (1034, 'Northern Road', 'NORTHERN ROAD', 'NR', 10, 0, 4, 2, 0, '2021-09-12', 15, 251),
  (1035, 'Little Garden', 'LITTLE GARDEN', 'LG', 9, 0, 4, 2, 1, '2021-10-01', 11, 187),
  (1036, 'Morning Train', 'MORNING TRAIN', 'MT', 11, 0, 4, 2, 1, '2021-10-20', 6, 209),
  (1037, 'Nắng Sân Đình', 'NANG SAN DINH', 'NSD', 5, 0, 2, 1, 1, '2021-11-08', 5, 244),
  (1038, 'Về Quê', 'VE QUE', 'VQ', 7, 0, 2, 1, 0, '2021-11-27', 4, 263),
  (1039, 'Mưa Chiều', 'MUA CHIEU', 'MC', 1, 0, 1, 1, 1, '2021-12-16', 3, 227),
  (1040, 'Ánh Đèn Phố Nhỏ', 'ANH DEN PHO NHO', 'ADPN', 2, 0, 1, 1, 1, '2022-01-04', 2, 235);
