<statement ignoreErrors="false" numberOfParams="0">
	DELETE FROM CLASSIFICATIONS
</statement>
