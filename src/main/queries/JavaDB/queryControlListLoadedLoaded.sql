<statement ignoreErrors="false" numberOfParams="1">
	SELECT LIST, LOADED
	FROM CONTROLLISTLOADED
	WHERE LIST = ?
</statement>
