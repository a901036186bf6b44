-- Schema and sample content of the grammar database. Each statement ends with ';' at a line end.
CREATE TABLE level (level_id TEXT PRIMARY KEY, level_name TEXT NOT NULL, flag INTEGER NOT NULL);
CREATE TABLE chapter (chapter_id INTEGER PRIMARY KEY, level_id TEXT NOT NULL, lesson_group_name TEXT NOT NULL);
-- kind: 1 normal, 2 tense, 3 uti-yoso, 4 jubako. answer_flags: seven tense boxes, 1 shown, 2 blank.
CREATE TABLE training (training_id INTEGER PRIMARY KEY, chapter_id INTEGER NOT NULL, kind INTEGER NOT NULL,
  title TEXT, sub_title TEXT, comment TEXT, question TEXT, explanation TEXT, voice_file_name TEXT,
  movie_file_name TEXT, image_file_name TEXT, word_type INTEGER, answer_flags TEXT,
  left_image TEXT, center_image TEXT, right_image TEXT);
-- type 3: a fixed example (tense: shown in box answer_no; uti-yoso: pre-filled cell col, row_no).
-- answer_no: the box or slot a dragged choice belongs in, 0 for a wrong choice.
CREATE TABLE choice (choice_id INTEGER PRIMARY KEY, training_id INTEGER NOT NULL, type INTEGER NOT NULL,
  answer_no INTEGER NOT NULL DEFAULT 0, col INTEGER NOT NULL DEFAULT 0, row_no INTEGER NOT NULL DEFAULT 0, text TEXT NOT NULL);
-- Cards of a jubako training; cards with one line_order form a group; x 1..4, y 1..3 (0, 0: no cell).
CREATE TABLE jubako (jubako_id INTEGER PRIMARY KEY, training_id INTEGER NOT NULL, line_order INTEGER NOT NULL,
  x INTEGER NOT NULL, y INTEGER NOT NULL, type INTEGER NOT NULL, text TEXT NOT NULL, card_file_name TEXT NOT NULL);
CREATE TABLE localized_string (string_key TEXT NOT NULL, lang TEXT NOT NULL, text TEXT NOT NULL,
  PRIMARY KEY (string_key, lang));
CREATE TABLE answer_history (subject_id INTEGER NOT NULL, ordinal INTEGER NOT NULL, result INTEGER NOT NULL,
  answered_at INTEGER NOT NULL, PRIMARY KEY (subject_id, ordinal));
CREATE TABLE answer_statistics (subject_id INTEGER NOT NULL, ordinal INTEGER NOT NULL,
  answer_count INTEGER NOT NULL, correct_count INTEGER NOT NULL, PRIMARY KEY (subject_id, ordinal));

INSERT INTO level VALUES ('gra_b1-1', 'Grammar B1-1,2', 1);
INSERT INTO level VALUES ('gra_b1-2', 'Grammar B1-2,2', 1);
INSERT INTO level VALUES ('gra_common-1', 'Common-1,0', 1);
INSERT INTO level VALUES ('jlpt_n4-1', 'JLPT N4-1,1', 1);

INSERT INTO chapter VALUES (1, 'gra_b1-1', 'Chapter 1: Verbs');
INSERT INTO chapter VALUES (2, 'gra_b1-2', 'Chapter 2: Adjectives');
INSERT INTO chapter VALUES (3, 'jlpt_n4-1', 'Chapter 1: Particles');

INSERT INTO training VALUES (1, 1, 1, 'Particles', 'は', 'Put は in its blank.',
  'わたし（　）がくせいです。', 'は marks the topic of the sentence.', 'training_1.wav', NULL,
  'training_1.png', 0, NULL, NULL, NULL, NULL);
INSERT INTO training VALUES (2, 1, 2, 'Tense', 'Past and present', 'Put each form in its box.',
  'たべる', 'The past form of たべる is たべた.', 'training_2.wav', NULL, NULL, 1, '1,1,1,1,1,1,1',
  NULL, NULL, NULL);
INSERT INTO training VALUES (3, 1, 3, 'Uti and yoso', 'Giving and receiving', 'Fill in the table.',
  'あげる・くれる・もらう', 'くれる is used when someone gives to the speaker.', 'training_3.wav', NULL, NULL,
  0, NULL, 'img_utiyoso_left.png', 'img_utiyoso_center.png', 'img_utiyoso_right.png');
INSERT INTO training VALUES (4, 1, 4, 'Word order', 'Building a sentence', 'Put the cards in order.',
  'わたしはがくせいです。', 'The topic comes first and です ends the sentence.', 'training_4.wav', NULL,
  NULL, 0, NULL, NULL, NULL, NULL);
INSERT INTO training VALUES (5, 1, 1, 'Particles', 'を', 'Pick the particles.',
  'パン（　）たべます。', 'を marks the object of the verb.', NULL, NULL, 'training_5.png', 0, NULL,
  NULL, NULL, NULL);
INSERT INTO training VALUES (6, 2, 1, 'Adjectives', 'い adjectives', 'Put たかい in its blank.',
  'この本は（　）です。', 'たかい describes the book.', NULL, NULL, 'training_6.png', 0, NULL,
  NULL, NULL, NULL);

INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (1, 1, 1, 1, 'は');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (11, 2, 3, 1, 'たべる');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (12, 2, 3, 4, 'たべます');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (13, 2, 3, 3, 'たべない');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (17, 2, 3, 2, 'たべません');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (18, 2, 3, 5, 'たべました');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (14, 2, 1, 6, 'たべた');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (15, 2, 1, 7, 'たべなかった');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (16, 2, 1, 0, 'たべろ');
INSERT INTO choice VALUES (21, 3, 3, 0, 1, 1, 'あげる');
INSERT INTO choice VALUES (22, 3, 3, 0, 2, 1, 'くれる');
INSERT INTO choice VALUES (23, 3, 3, 0, 3, 1, 'もらう');
INSERT INTO choice VALUES (24, 3, 3, 0, 1, 2, 'さしあげる');
INSERT INTO choice VALUES (25, 3, 3, 0, 2, 2, 'くださる');
INSERT INTO choice VALUES (26, 3, 3, 0, 3, 2, 'いただく');
INSERT INTO choice VALUES (27, 3, 1, 0, 1, 3, 'やる');
INSERT INTO choice VALUES (28, 3, 1, 0, 2, 3, 'くれる');
INSERT INTO choice VALUES (29, 3, 1, 0, 3, 3, 'もらう');
INSERT INTO choice VALUES (30, 3, 1, 0, 0, 0, 'いく');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (41, 5, 1, 1, 'を');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (42, 5, 1, 2, 'ます');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (43, 5, 1, 0, 'が');
INSERT INTO choice (choice_id, training_id, type, answer_no, text) VALUES (51, 6, 1, 1, 'たかい');

INSERT INTO jubako VALUES (1, 4, 1, 1, 1, 3, '<ruby>私<rt>わたし</rt></ruby>', 'card_noun.png');
INSERT INTO jubako VALUES (2, 4, 1, 2, 1, 1, 'は', 'card_particle.png');
INSERT INTO jubako VALUES (3, 4, 1, 3, 1, 1, '<ruby>学生<rt>がくせい</rt></ruby>', 'card_noun.png');
INSERT INTO jubako VALUES (4, 4, 1, 4, 1, 1, 'です', 'card_verb.png');

INSERT INTO localized_string VALUES ('C46', 'en', 'Select a class');
INSERT INTO localized_string VALUES ('C46', 'ja', 'クラスをえらんでください');
INSERT INTO localized_string VALUES ('206', 'en', 'Select chapters');
INSERT INTO localized_string VALUES ('206', 'ja', 'チャプターをえらんでください');
INSERT INTO localized_string VALUES ('81', 'en', 'Drag the right choice into the box.');
INSERT INTO localized_string VALUES ('81', 'ja', 'ただしいものをわくにいれてください。');
INSERT INTO localized_string VALUES ('83', 'en', 'Drag each form into its box.');
INSERT INTO localized_string VALUES ('83', 'ja', 'かたちをわくにいれてください。');
INSERT INTO localized_string VALUES ('84', 'en', 'Forms');
INSERT INTO localized_string VALUES ('84', 'ja', 'かたち');
INSERT INTO localized_string VALUES ('86', 'en', 'Put the cards in order.');
INSERT INTO localized_string VALUES ('86', 'ja', 'カードをならべてください。');
INSERT INTO localized_string VALUES ('87', 'en', 'Cards');
INSERT INTO localized_string VALUES ('87', 'ja', 'カード');
INSERT INTO localized_string VALUES ('89', 'en', 'Fill in the table.');
INSERT INTO localized_string VALUES ('89', 'ja', 'ひょうをうめてください。');
INSERT INTO localized_string VALUES ('93', 'en', 'Words');
INSERT INTO localized_string VALUES ('93', 'ja', 'ことば');
INSERT INTO localized_string VALUES ('95', 'en', 'Correct! Listen to the answer.');
INSERT INTO localized_string VALUES ('95', 'ja', 'せいかい！こたえをきいてください。');
INSERT INTO localized_string VALUES ('96', 'en', 'Not quite. Try again.');
INSERT INTO localized_string VALUES ('96', 'ja', 'ざんねん。もういちど。');
INSERT INTO localized_string VALUES ('97', 'en', 'See the answer');
INSERT INTO localized_string VALUES ('97', 'ja', 'こたえをみる');
INSERT INTO localized_string VALUES ('98', 'en', 'Play');
INSERT INTO localized_string VALUES ('98', 'ja', 'さいせい');
INSERT INTO localized_string VALUES ('181', 'en', 'Stop');
INSERT INTO localized_string VALUES ('181', 'ja', 'ていし');
