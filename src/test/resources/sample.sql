-- Materials and their base units
INSERT INTO T_BD_MATERIAL (FID, FBASEUNIT) VALUES (101, 1), (102, 2), (103, 3);

-- Run MRP-001 and an earlier run
INSERT INTO T_MRP_CALCDETAIL (FID, FCACULATELOG) VALUES (1, 'MRP-001'), (2, 'MRP-000');

INSERT INTO T_MRP_CALCDETAILENTRY (FID, FENTRYID, FREQSOURCEBILLNO, FBILLNO, FBILLID, FBILLENTRYID, FREQUIREORG,
    FMATERIAL, FLLC, FDEMANDQTY, FORIGINDEMANDDATE, FCONFIGUREDCODE,
    FSUPMATERIAL, FSUPPLYQTY, FSUPPLYBILLTYPE, FSUPPLYBILLNO) VALUES
-- sales order SO-1: two rows of LLC 0, due before the plan date, and a component row of LLC 1
(1, 11, 'SO-1', 'SO-1', 900, 901, 1, 101, 0, 10, '2026-11-20 00:00:00', 501, 101, 10, 'PUR', 'PO-1'),
(1, 12, 'SO-1', 'SO-1', 900, 901, 1, 101, 0, 5, '2026-11-25 00:00:00', 501, 101, 5, 'INV', 'INV-1'),
(1, 13, 'SO-1', 'PL-1', 910, 911, 2, 102, 1, 20, '2026-11-15 00:00:00', 503, 102, 20, 'MO', 'MO-1'),
-- sales order SO-2, due after the plan date
(1, 14, 'SO-2', 'SO-2', 920, 921, 1, 103, 0, 8, '2026-12-10 00:00:00', 504, 103, 8, 'PUR', 'PO-2'),
-- a forecast without source bill number
(1, 15, ' ', 'FC-1', 930, 931, 1, 102, 0, 3, '2026-12-05 00:00:00', 505, 102, 3, 'INV', 'INV-2'),
-- no supply quantity: left out
(1, 16, 'SO-2', 'SO-2', 920, 922, 1, 103, 0, 4, '2026-12-10 00:00:00', 506, 103, 0, 'PUR', 'PO-3');
