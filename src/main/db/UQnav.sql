-- The bundled campus database (assets/UQnav.sqlite3), built by the Maven build with sqlite3.
-- Small made-up data: four campuses (campus 2 is the one the gallery leaves out), their types,
-- places, keywords, coordinates, details, links and map overlays.
CREATE TABLE campuses (id INTEGER PRIMARY KEY, campus_name TEXT, latitude REAL, longitude REAL);
CREATE TABLE types (id INTEGER PRIMARY KEY, code TEXT, name TEXT, parent_type_id INTEGER);
CREATE TABLE locations (id INTEGER PRIMARY KEY, campus_id INTEGER, primary_type_id INTEGER,
    title TEXT, building_num TEXT);
CREATE TABLE locations_types (location_id INTEGER, type_id INTEGER);
CREATE TABLE keywords (id INTEGER PRIMARY KEY, word TEXT);
CREATE TABLE keywords_locations (keyword_id INTEGER, location_id INTEGER);
CREATE TABLE coordinates (id INTEGER PRIMARY KEY, location_id INTEGER, parent_location_id INTEGER,
    latitude REAL, longitude REAL);
CREATE TABLE meta_data (id INTEGER PRIMARY KEY, coordinate_id INTEGER, name TEXT, value TEXT,
    ordered_by INTEGER);
CREATE TABLE links (id INTEGER PRIMARY KEY, name TEXT, url TEXT, show_url TEXT,
    show_on_android INTEGER);
CREATE TABLE overlay_types (id INTEGER PRIMARY KEY, code TEXT, hex_colour TEXT);
CREATE TABLE overlays (id INTEGER PRIMARY KEY, campus_id INTEGER, overlay_type_id INTEGER,
    point_count INTEGER, points TEXT, geometry_type INTEGER);

INSERT INTO campuses VALUES
    (0, 'Riverside', -27.4975, 153.0137),
    (1, 'Hillcrest', -27.5530, 152.3370),
    (2, 'Harbour', -27.4440, 153.0270),
    (3, 'Valley', -27.4570, 153.0350);

-- Type 4 is the building type (UqLocation.isBuilding), 12 the parking type (map layer).
INSERT INTO types VALUES
    (2, 'food', 'Food & Drink', NULL),
    (3, 'lib', 'Libraries', NULL),
    (4, 'bld', 'Buildings', NULL),
    (6, 'room', 'Lecture Theatres', 4),
    (12, 'park', 'Parking', NULL),
    (13, 'parkmc', 'Motorcycle Parking', 12);

INSERT INTO locations VALUES
    (1, 0, 4, 'Main Building', '1'),
    (2, 0, 3, 'Science Library', '42a'),
    (3, 0, 2, 'Courtyard Cafe', NULL),
    (4, 0, 6, 'Lecture Theatre One', '7'),
    (5, 0, 12, 'Car Park North', NULL),
    (6, 0, 13, 'Motorcycle Parking', NULL),
    (7, 0, 12, 'Accessible Parking', NULL),
    (8, 0, 4, 'Computer Science and Engineering Building', '78'),
    (20, 1, 4, 'Admin Building', '19'),
    (21, 1, 4, 'Farm Shed', '9'),
    (30, 2, 4, 'Harbour Centre', '1'),
    (40, 3, 4, 'Valley Clinic', '2');

INSERT INTO locations_types VALUES (3, 4), (8, 6);

INSERT INTO keywords VALUES (1, 'coffee'), (2, 'books');
INSERT INTO keywords_locations VALUES (1, 3), (2, 2);

-- Coordinate ids differ from location ids, so the two are never mixed up unnoticed.
INSERT INTO coordinates VALUES
    (101, 1, NULL, -27.4975, 153.0130),
    (102, 2, NULL, -27.4968, 153.0141),
    (103, 3, 1, -27.4977, 153.0133),
    (104, 4, NULL, -27.4981, 153.0125),
    (105, 5, NULL, -27.4990, 153.0150),
    (106, 6, NULL, -27.4992, 153.0147),
    (107, 7, NULL, -27.4988, 153.0152),
    (108, 8, NULL, -27.4995, 153.0150),
    (120, 20, NULL, -27.5530, 152.3370),
    (121, 21, NULL, -27.5540, 152.3380),
    (130, 30, NULL, -27.4440, 153.0270),
    (140, 40, NULL, -27.4570, 153.0350);

INSERT INTO meta_data VALUES
    (1, 108, 'Phone', '+61 (7) 3365 1111', 1),
    (2, 108, 'YouTube', 'https://video.example.edu/cs', 2),
    (3, 108, 'Email', 'enquiries@example.edu', 3),
    (4, 108, 'Website', 'https://www.example.edu/cs', 4),
    (5, 101, 'Opening Hours', '8am - 6pm weekdays', 1);

INSERT INTO links VALUES
    (1, 'Campus News', 'https://news.example.edu/', 'news.example.edu', 1),
    (2, 'Desktop Site', 'https://desktop.example.edu/', 'desktop.example.edu', 0),
    (3, 'Library Catalogue', 'https://library.example.edu/', 'library.example.edu', 1);

INSERT INTO overlay_types VALUES (1, 'walk01', '#2e7d32'), (2, 'const02', '#ff8f00');

INSERT INTO overlays VALUES
    (1, 0, 1, 3, '153.0130,-27.4975
153.0137,-27.4980
153.0150,-27.4995', 1),
    (2, 0, 2, 4, '153.0120,-27.4985
153.0126,-27.4985
153.0126,-27.4990
153.0120,-27.4990', 2),
    (3, 0, 2, 3, '153.0140,-27.4970
153.0145,-27.4972
153.0148,-27.4976', 1);
