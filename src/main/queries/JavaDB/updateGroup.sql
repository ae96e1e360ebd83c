<statement ignoreErrors="false" numberOfParams="2">
	UPDATE USERGROUPS SET PARENTID = ?
	WHERE GROUPID = ?
</statement>
