<statement ignoreErrors="false" numberOfParams="1">
	SELECT CATEGORYINDEX
	FROM CONTROLLIST
	WHERE HASHCODE = ?
</statement>
