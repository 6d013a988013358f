-- The stand-in box's song book (stubs/box/data/data.db) is db/data54.sql plus these rows, built
-- by db/make.sh: a newer data version and ten newer songs, so a sync from the box shows a change.
UPDATE database_info SET id = 55;
INSERT INTO songs (id, name, name_alias, qindex, singer_id, singer_id2, cat_id, language_id, local, date, hothit, lengthes) VALUES
  (1041, 'Khúc Hát Mới', 'KHUC HAT MOI', 'KHM', 2, 0, 1, 1, 1, '2024-01-10', 99, 236),
  (1042, 'Góc Phố Quen', 'GOC PHO QUEN', 'GPQ', 6, 0, 1, 1, 1, '2024-02-02', 97, 248),
  (1043, 'Đường Về Nhà', 'DUONG VE NHA', 'DVN', 4, 0, 2, 1, 1, '2024-02-25', 93, 259),
  (1044, 'Mây Chiều', 'MAY CHIEU', 'MC', 8, 0, 1, 1, 1, '2024-03-19', 91, 222),
  (1045, 'Bé Tập Đi', 'BE TAP DI', 'BTD', 12, 0, 3, 1, 1, '2024-04-11', 86, 148),
  (1046, 'Blue Harbour', 'BLUE HARBOUR', 'BH', 10, 0, 4, 2, 0, '2024-05-04', 84, 213),
  (1047, 'Quiet Fields', 'QUIET FIELDS', 'QF', 9, 0, 4, 2, 0, '2024-05-27', 81, 204),
  (1048, 'Tháng Năm', 'THANG NAM', 'TN', 3, 0, 1, 1, 0, '2024-06-19', 77, 239),
  (1049, 'Làng Ven Sông', 'LANG VEN SONG', 'LVS', 7, 0, 2, 1, 0, '2024-07-12', 74, 268),
  (1050, 'Hương Đồng Nội', 'HUONG DONG NOI', 'HDN', 5, 0, 2, 1, 0, '2024-08-04', 71, 252);
