<statement ignoreErrors="false" numberOfParams="0">
	SELECT COUNT(*) AS SIZE
	FROM CONTROLLIST
</statement>
