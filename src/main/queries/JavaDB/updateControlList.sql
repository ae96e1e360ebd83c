<statement ignoreErrors="false" numberOfParams="2">
	UPDATE CONTROLLIST SET CATEGORYINDEX = ?
	WHERE HASHCODE = ?
</statement>
