<statement ignoreErrors="false" numberOfParams="0">
	DELETE FROM CONTROLLISTLOADED
</statement>
