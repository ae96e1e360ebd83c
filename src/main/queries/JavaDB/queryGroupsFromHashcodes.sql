<statement ignoreErrors="false" numberOfParams="1">
	SELECT GROUPID, UNIQUENAME, PARENTID
	FROM USERGROUPS
	WHERE HASHCODE IN {0}
</statement>
