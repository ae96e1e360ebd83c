<statement ignoreErrors="false" numberOfParams="1">
	SELECT CATEGORYINDEX, FURTHERCHECK, OTHERCHECKS
	FROM CONTROLLISTV7
	WHERE HASHCODE = ?
</statement>
