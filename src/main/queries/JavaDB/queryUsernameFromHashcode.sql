<statement ignoreErrors="false" numberOfParams="3">
	SELECT USERID
	FROM USERS
	WHERE HASHCODE = ? AND USERNAME = ? AND LOGINPROFILEID = ?
</statement>
