-- The asset database ThreadDB.db. Deviations and tolerances are in micrometres, diameters in mm
-- (UN: inches). Figures after ISO 261, ISO 965-1, ISO 1501, ISO 2904, ISO 2903 and ASME B1.1.

-- ISO metric: one row per diameter, with its choice series (1st, 2nd, 3rd), coarse and fine pitches
CREATE TABLE isoNormal (_id INTEGER PRIMARY KEY, Range_1 REAL, Range_2 REAL, Range_3 REAL,
    StandardPitch REAL, FinePitch_1 REAL, FinePitch_2 REAL, FinePitch_3 REAL, FinePitch_4 REAL);
INSERT INTO isoNormal (Range_1, Range_2, Range_3, StandardPitch, FinePitch_1, FinePitch_2, FinePitch_3, FinePitch_4) VALUES
    (1, NULL, NULL, 0.25, 0.2, NULL, NULL, NULL),
    (NULL, 1.1, NULL, 0.25, 0.2, NULL, NULL, NULL),
    (1.2, NULL, NULL, 0.25, 0.2, NULL, NULL, NULL),
    (NULL, 1.4, NULL, 0.3, 0.2, NULL, NULL, NULL),
    (1.6, NULL, NULL, 0.35, 0.2, NULL, NULL, NULL),
    (NULL, 1.8, NULL, 0.35, 0.2, NULL, NULL, NULL),
    (2, NULL, NULL, 0.4, 0.25, NULL, NULL, NULL),
    (NULL, 2.2, NULL, 0.45, 0.25, NULL, NULL, NULL),
    (2.5, NULL, NULL, 0.45, 0.35, NULL, NULL, NULL),
    (3, NULL, NULL, 0.5, 0.35, NULL, NULL, NULL),
    (NULL, 3.5, NULL, 0.6, 0.35, NULL, NULL, NULL),
    (4, NULL, NULL, 0.7, 0.5, NULL, NULL, NULL),
    (NULL, 4.5, NULL, 0.75, 0.5, NULL, NULL, NULL),
    (5, NULL, NULL, 0.8, 0.5, NULL, NULL, NULL),
    (NULL, NULL, 5.5, NULL, 0.5, NULL, NULL, NULL),
    (6, NULL, NULL, 1, 0.75, NULL, NULL, NULL),
    (NULL, 7, NULL, 1, 0.75, NULL, NULL, NULL),
    (8, NULL, NULL, 1.25, 1, 0.75, NULL, NULL),
    (10, NULL, NULL, 1.5, 1.25, 1, 0.75, NULL),
    (12, NULL, NULL, 1.75, 1.5, 1.25, 1, NULL),
    (NULL, 14, NULL, 2, 1.5, 1.25, 1, NULL),
    (NULL, NULL, 15, NULL, 1.5, 1, NULL, NULL),
    (16, NULL, NULL, 2, 1.5, 1, NULL, NULL),
    (NULL, NULL, 17, NULL, 1.5, 1, NULL, NULL),
    (NULL, 18, NULL, 2.5, 2, 1.5, 1, NULL),
    (20, NULL, NULL, 2.5, 2, 1.5, 1, NULL),
    (NULL, 22, NULL, 2.5, 2, 1.5, 1, NULL),
    (24, NULL, NULL, 3, 2, 1.5, 1, NULL),
    (NULL, NULL, 25, NULL, 2, 1.5, 1, NULL),
    (NULL, 27, NULL, 3, 2, 1.5, 1, NULL),
    (30, NULL, NULL, 3.5, 3, 2, 1.5, 1),
    (NULL, 33, NULL, 3.5, 3, 2, 1.5, NULL),
    (NULL, NULL, 35, NULL, 1.5, NULL, NULL, NULL),
    (36, NULL, NULL, 4, 3, 2, 1.5, NULL),
    (NULL, 39, NULL, 4, 3, 2, 1.5, NULL),
    (42, NULL, NULL, 4.5, 4, 3, 2, 1.5),
    (NULL, 45, NULL, 4.5, 4, 3, 2, 1.5),
    (48, NULL, NULL, 5, 4, 3, 2, 1.5),
    (NULL, 52, NULL, 5, 4, 3, 2, 1.5),
    (56, NULL, NULL, 5.5, 4, 3, 2, 1.5),
    (NULL, 60, NULL, 5.5, 4, 3, 2, 1.5),
    (64, NULL, NULL, 6, 4, 3, 2, 1.5);

-- Miniature threads under 1 mm (ISO 1501): 1st and 2nd choice, one pitch each
CREATE TABLE isoSmail (_id INTEGER PRIMARY KEY, Range_1 REAL, Range_2 REAL, Pitch REAL);
INSERT INTO isoSmail (Range_1, Range_2, Pitch) VALUES
    (0.3, NULL, 0.08), (NULL, 0.35, 0.09), (0.4, NULL, 0.1), (NULL, 0.45, 0.1), (0.5, NULL, 0.125),
    (NULL, 0.55, 0.125), (0.6, NULL, 0.15), (NULL, 0.7, 0.175), (0.8, NULL, 0.2), (NULL, 0.9, 0.225);

-- ISO 965-1 by pitch: fundamental deviations g (= G) and e, Td grade 6, TD1 grade 6
CREATE TEMP TABLE isoPitch (P REAL, g INTEGER, e INTEGER, Td INTEGER, TD1 INTEGER);
INSERT INTO isoPitch VALUES
    (0.2, 17, NULL, 56, 60), (0.25, 18, NULL, 67, 71), (0.3, 18, NULL, 75, 85), (0.35, 19, NULL, 85, 100),
    (0.4, 19, NULL, 95, 112), (0.45, 20, NULL, 100, 125), (0.5, 20, 50, 106, 140), (0.6, 21, 53, 125, 160),
    (0.7, 22, 56, 140, 180), (0.75, 22, 56, 140, 190), (0.8, 24, 60, 150, 200), (1, 26, 60, 180, 236),
    (1.25, 28, 63, 212, 265), (1.5, 32, 67, 236, 300), (1.75, 34, 71, 265, 335), (2, 38, 71, 280, 375),
    (2.5, 42, 80, 335, 450), (3, 48, 85, 375, 500), (3.5, 53, 90, 425, 560), (4, 60, 95, 475, 600),
    (4.5, 63, 100, 500, 670), (5, 71, 106, 530, 710), (5.5, 75, 112, 560, 750), (6, 80, 118, 600, 800);

-- ISO 965-1 by diameter band (1: 0.99-1.4 ... 7: 45-90) and pitch: Td2 (bolt) and TD2 (nut), grade 6
CREATE TEMP TABLE isoBand (band INTEGER, P REAL, bolt INTEGER, nut INTEGER);
INSERT INTO isoBand VALUES
    (1, 0.2, 48, 63), (1, 0.25, 53, 71), (1, 0.3, 56, 75),
    (2, 0.2, 50, 67), (2, 0.25, 56, 75), (2, 0.35, 63, 85), (2, 0.4, 67, 90), (2, 0.45, 71, 95),
    (3, 0.35, 67, 90), (3, 0.5, 75, 100), (3, 0.6, 85, 112), (3, 0.7, 90, 118), (3, 0.75, 90, 118), (3, 0.8, 95, 125),
    (4, 0.75, 100, 132), (4, 1, 112, 150), (4, 1.25, 118, 160), (4, 1.5, 132, 180),
    (5, 1, 118, 160), (5, 1.25, 132, 180), (5, 1.5, 140, 190), (5, 1.75, 150, 200), (5, 2, 160, 212), (5, 2.5, 170, 224),
    (6, 1, 125, 170), (6, 1.5, 150, 200), (6, 2, 170, 224), (6, 3, 200, 265), (6, 3.5, 212, 280), (6, 4, 224, 300),
    (6, 4.5, 236, 315),
    (7, 1.5, 160, 212), (7, 2, 180, 236), (7, 3, 212, 280), (7, 4, 236, 315), (7, 5, 265, 355), (7, 5.5, 265, 355),
    (7, 6, 280, 375);

-- Limit deviations of each class: bolts es/ei of d and d2, nuts of D1 and D2 (ES as es, EI as ei)
CREATE TABLE IsoTolerance (_id INTEGER PRIMARY KEY, Pitch REAL, Diameter INTEGER,
    es_d_6e INTEGER, ei_d_6e INTEGER, es_d2_6e INTEGER, ei_d2_6e INTEGER,
    es_d_6g INTEGER, ei_d_6g INTEGER, es_d2_6g INTEGER, ei_d2_6g INTEGER,
    es_d_6h INTEGER, ei_d_6h INTEGER, es_d2_6h INTEGER, ei_d2_6h INTEGER,
    es_d1_6G_in INTEGER, ei_d1_6G_in INTEGER, es_d2_6G_in INTEGER, ei_d2_6G_in INTEGER,
    es_d1_6H_in INTEGER, ei_d1_6H_in INTEGER, es_d2_6H_in INTEGER, ei_d2_6H_in INTEGER);
INSERT INTO IsoTolerance (Pitch, Diameter, es_d_6e, ei_d_6e, es_d2_6e, ei_d2_6e, es_d_6g, ei_d_6g, es_d2_6g,
    ei_d2_6g, es_d_6h, ei_d_6h, es_d2_6h, ei_d2_6h, es_d1_6G_in, ei_d1_6G_in, es_d2_6G_in, ei_d2_6G_in,
    es_d1_6H_in, ei_d1_6H_in, es_d2_6H_in, ei_d2_6H_in)
SELECT b.P, b.band, -p.e, -p.e - p.Td, -p.e, -p.e - b.bolt, -p.g, -p.g - p.Td, -p.g, -p.g - b.bolt,
    0, -p.Td, 0, -b.bolt, p.g + p.TD1, p.g, p.g + b.nut, p.g, p.TD1, 0, b.nut, 0
FROM isoBand b JOIN isoPitch p ON p.P = b.P ORDER BY b.band, b.P;

-- ISO 2903 by pitch: fundamental deviations c and e of d2 and d3, Td grade 4, TD1 grade 4
CREATE TEMP TABLE trPitch (P REAL, c INTEGER, e INTEGER, Td INTEGER, TD1 INTEGER);
INSERT INTO trPitch VALUES
    (1.5, 140, 67, 150, 190), (2, 150, 71, 180, 236), (3, 170, 85, 236, 315), (4, 190, 95, 300, 375),
    (5, 212, 106, 335, 450), (6, 236, 118, 375, 500), (7, 250, 125, 425, 560), (8, 265, 132, 450, 630),
    (10, 300, 150, 530, 710), (12, 335, 160, 600, 800);

-- ISO 2903 by diameter band and pitch: Td2 (bolt) and TD2 (nut), grades 7 and 8
CREATE TEMP TABLE trBand (dmin REAL, dmax REAL, P REAL, bolt7 INTEGER, bolt8 INTEGER, nut7 INTEGER, nut8 INTEGER);
INSERT INTO trBand VALUES
    (5.6, 11.2, 1.5, 170, 212, 224, 280), (5.6, 11.2, 2, 190, 236, 250, 315),
    (11.2, 22.4, 2, 200, 250, 265, 335), (11.2, 22.4, 3, 224, 280, 300, 375), (11.2, 22.4, 4, 265, 335, 355, 450),
    (22.4, 45, 3, 250, 315, 335, 425), (22.4, 45, 5, 300, 375, 400, 500), (22.4, 45, 6, 335, 425, 450, 560),
    (22.4, 45, 7, 355, 450, 475, 600), (22.4, 45, 8, 375, 475, 500, 630), (22.4, 45, 10, 400, 500, 530, 670),
    (22.4, 45, 12, 425, 530, 560, 710),
    (45, 90, 3, 265, 335, 355, 450), (45, 90, 8, 400, 500, 530, 670), (45, 90, 12, 475, 600, 630, 800);

-- ISO 2904 sizes: diameter and pitch
CREATE TEMP TABLE trSize (d REAL, P REAL);
INSERT INTO trSize VALUES
    (10, 2), (10, 1.5), (12, 3), (12, 2), (16, 4), (16, 2), (20, 4), (20, 2), (24, 5), (24, 8), (24, 3),
    (28, 5), (28, 8), (28, 3), (32, 6), (32, 10), (32, 3), (36, 6), (36, 10), (36, 3), (40, 7), (40, 10),
    (40, 3), (44, 7), (44, 12), (44, 3), (48, 8), (48, 12), (48, 3), (52, 8), (52, 12), (52, 3);

-- Basic sizes (nut major D4, pitch d2 = D2, bolt minor d3, nut minor D1) from the clearance ac,
-- then the limit deviations of bolt classes 7e 8e 7c 8c (d, d2, d3) and nut classes 7H 8H (D2, D1).
-- d3 keeps the fundamental deviation of d2 and takes 1.25 Td2 as its tolerance.
CREATE TABLE Tr (_id INTEGER PRIMARY KEY, nominal_diameter REAL, pitch REAL, D4 REAL, d2 REAL, d3 REAL, D1 REAL,
    es_d_7e INTEGER, ei_d_7e INTEGER, es_d2_7e INTEGER, ei_d2_7e INTEGER, es_d3_7e INTEGER, ei_d3_7e INTEGER,
    es_d_8e INTEGER, ei_d_8e INTEGER, es_d2_8e INTEGER, ei_d2_8e INTEGER, es_d3_8e INTEGER, ei_d3_8e INTEGER,
    es_d_7c INTEGER, ei_d_7c INTEGER, es_d2_7c INTEGER, ei_d2_7c INTEGER, es_d3_7c INTEGER, ei_d3_7c INTEGER,
    es_d_8c INTEGER, ei_d_8c INTEGER, es_d2_8c INTEGER, ei_d2_8c INTEGER, es_d3_8c INTEGER, ei_d3_8c INTEGER,
    ES_D2_7H_in INTEGER, EI_D2_7H_in INTEGER, ES_D1_7H_in INTEGER, EI_D1_7H_in INTEGER,
    ES_D2_8H_in INTEGER, EI_D2_8H_in INTEGER, ES_D1_8H_in INTEGER, EI_D1_8H_in INTEGER);
INSERT INTO Tr (nominal_diameter, pitch, D4, d2, d3, D1,
    es_d_7e, ei_d_7e, es_d2_7e, ei_d2_7e, es_d3_7e, ei_d3_7e, es_d_8e, ei_d_8e, es_d2_8e, ei_d2_8e, es_d3_8e, ei_d3_8e,
    es_d_7c, ei_d_7c, es_d2_7c, ei_d2_7c, es_d3_7c, ei_d3_7c, es_d_8c, ei_d_8c, es_d2_8c, ei_d2_8c, es_d3_8c, ei_d3_8c,
    ES_D2_7H_in, EI_D2_7H_in, ES_D1_7H_in, EI_D1_7H_in, ES_D2_8H_in, EI_D2_8H_in, ES_D1_8H_in, EI_D1_8H_in)
SELECT s.d, s.P, s.d + 2 * ac, s.d - s.P / 2, s.d - s.P - 2 * ac, s.d - s.P,
    0, -p.Td, -p.e, -p.e - b.bolt7, -p.e, -p.e - round(1.25 * b.bolt7),
    0, -p.Td, -p.e, -p.e - b.bolt8, -p.e, -p.e - round(1.25 * b.bolt8),
    0, -p.Td, -p.c, -p.c - b.bolt7, -p.c, -p.c - round(1.25 * b.bolt7),
    0, -p.Td, -p.c, -p.c - b.bolt8, -p.c, -p.c - round(1.25 * b.bolt8),
    b.nut7, 0, p.TD1, 0, b.nut8, 0, p.TD1, 0
FROM (SELECT rowid AS n, d, P, CASE WHEN P < 2 THEN 0.15 WHEN P <= 5 THEN 0.25 WHEN P <= 12 THEN 0.5 ELSE 1 END AS ac
      FROM trSize) s
    JOIN trPitch p ON p.P = s.P
    JOIN trBand b ON b.P = s.P AND s.d > b.dmin AND s.d <= b.dmax
ORDER BY s.n;

-- ASME B1.1 sizes: size, basic major diameter (inch), threads per inch, series
CREATE TEMP TABLE unSize (n1 TEXT, D REAL, tpi INTEGER, series TEXT);
INSERT INTO unSize VALUES
    ('#4', 0.112, 40, 'UNC'), ('#6', 0.138, 32, 'UNC'), ('#8', 0.164, 32, 'UNC'), ('#10', 0.19, 24, 'UNC'),
    ('1/4', 0.25, 20, 'UNC'), ('5/16', 0.3125, 18, 'UNC'), ('3/8', 0.375, 16, 'UNC'), ('1/2', 0.5, 13, 'UNC'),
    ('5/8', 0.625, 11, 'UNC'), ('3/4', 0.75, 10, 'UNC'), ('1', 1, 8, 'UNC'), ('1 - 1/4', 1.25, 7, 'UNC'),
    ('#4', 0.112, 48, 'UNF'), ('#6', 0.138, 40, 'UNF'), ('#8', 0.164, 36, 'UNF'), ('#10', 0.19, 32, 'UNF'),
    ('1/4', 0.25, 28, 'UNF'), ('5/16', 0.3125, 24, 'UNF'), ('3/8', 0.375, 24, 'UNF'), ('1/2', 0.5, 20, 'UNF'),
    ('5/8', 0.625, 18, 'UNF'), ('3/4', 0.75, 16, 'UNF'), ('1', 1, 12, 'UNF'), ('1 - 1/4', 1.25, 12, 'UNF'),
    ('#12', 0.216, 32, 'UNEF'), ('1/4', 0.25, 32, 'UNEF'), ('5/16', 0.3125, 32, 'UNEF'), ('3/8', 0.375, 32, 'UNEF'),
    ('1/2', 0.5, 28, 'UNEF'), ('5/8', 0.625, 24, 'UNEF'), ('3/4', 0.75, 20, 'UNEF'), ('1', 1, 20, 'UNEF'),
    ('5/8', 0.625, 16, 'UN'), ('3/4', 0.75, 12, 'UN'), ('1', 1, 16, 'UN'), ('1 - 1/8', 1.125, 8, 'UN'),
    ('1 - 1/4', 1.25, 8, 'UN'), ('1 - 1/2', 1.5, 8, 'UN'),
    ('1/4', 0.25, 24, 'UNS'), ('5/16', 0.3125, 20, 'UNS'), ('3/8', 0.375, 20, 'UNS'), ('1/2', 0.5, 24, 'UNS'),
    ('5/8', 0.625, 12, 'UNS'), ('1', 1, 10, 'UNS');

-- Class pairs: pitch diameter tolerance as a multiple of the class 2A one, bolt allowance as a
-- multiple of it, major diameter tolerance as a multiple of P^(2/3)
CREATE TEMP TABLE unClass (k INTEGER, e_class TEXT, i_class TEXT, bolt REAL, nut REAL, allowance REAL, major REAL);
INSERT INTO unClass VALUES (1, '1A', '1B', 1.5, 1.95, 0.3, 0.09), (2, '2A', '2B', 1, 1.3, 0.3, 0.06),
    (3, '3A', '3B', 0.75, 0.975, 0, 0.06);

-- Bolt: allowance, major max, min, tolerance, pitch max, min, tolerance, UNR minor max (ref).
-- Nut: minor min, max, pitch min, max, tolerance, major min. Classes 1A/1B: UNC and UNF from 1/4.
CREATE TABLE UN (_id INTEGER PRIMARY KEY, nominal_diameter_1 TEXT, nominal_diameter_2 REAL,
    thread_per_inch INTEGER, series_designation TEXT, e_class TEXT, allowance REAL, major_max REAL,
    major_min REAL, major_tol REAL, pitch_max REAL, pitch_min REAL, pitch_tol REAL, minor_max REAL,
    i_class TEXT, minor_min_in REAL, minor_max_in REAL, pitch_min_in REAL, pitch_max_in REAL,
    pitch_tol_in REAL, major_min_in REAL);
INSERT INTO UN (nominal_diameter_1, nominal_diameter_2, thread_per_inch, series_designation, e_class,
    allowance, major_max, major_min, major_tol, pitch_max, pitch_min, pitch_tol, minor_max,
    i_class, minor_min_in, minor_max_in, pitch_min_in, pitch_max_in, pitch_tol_in, major_min_in)
SELECT n1, D, tpi, series, e_class, a, round(D - a, 4), round(D - a - round(major * pow(P, 2.0 / 3), 4), 4),
    round(major * pow(P, 2.0 / 3), 4), round(E - a, 4), round(E - a - bolt * T, 4),
    round(round(E - a, 4) - round(E - a - bolt * T, 4), 4), round(E - a - 0.57735 * P, 4),
    i_class, round(D - 1.082532 * P, 3),
    round(D - 1.082532 * P + CASE WHEN k < 3 AND D >= 0.25 THEN 0.25 * P - 0.4 * P * P
        ELSE 0.05 * pow(P, 2.0 / 3) + 0.03 * P / D - 0.002 END, 3),
    round(E, 4), round(E + nut * T, 4), round(round(E + nut * T, 4) - round(E, 4), 4), D
FROM (SELECT s.rowid AS n, s.*, c.*, 1.0 / tpi AS P, D - 0.649519 / tpi AS E,
          round(c.allowance * (0.0015 * pow(D, 1.0 / 3) + 0.0015 * sqrt(D) + 0.015 * pow(1.0 / tpi, 2.0 / 3)), 4) AS a,
          0.0015 * pow(D, 1.0 / 3) + 0.0015 * sqrt(D) + 0.015 * pow(1.0 / tpi, 2.0 / 3) AS T
      FROM unSize s JOIN unClass c WHERE c.k > 1 OR (s.series IN ('UNC', 'UNF') AND s.D >= 0.25))
ORDER BY n, k;
