<statement ignoreErrors="false" numberOfParams="4">
	INSERT INTO USERGROUPS (GROUPNAME, UNIQUENAME, PARENTID, HASHCODE)
	VALUES (?, ?, ?, ?)
</statement>
