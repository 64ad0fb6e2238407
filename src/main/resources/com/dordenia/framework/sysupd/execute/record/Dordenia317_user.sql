-- Dordenia317_user.sql: the schema of db/ci_user.sql is already that of this version; nothing to change
SELECT 1;
