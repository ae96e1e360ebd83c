<statement ignoreErrors="false" numberOfParams="1">
	SELECT USERID, USERNAME, HASHCODE
	FROM USERS
	WHERE HASHCODE IN {0}
</statement>
