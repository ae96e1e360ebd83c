<statement ignoreErrors="false" numberOfParams="0">
	DELETE FROM CONTROLLISTV7
</statement>
