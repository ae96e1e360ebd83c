<statement ignoreErrors="false" numberOfParams="5">
	SELECT LINKID
	FROM SUMMARYLINKING
	WHERE HASHCODE = ? AND SOURCEID = ? AND SOURCETYPE = ? AND TARGETID = ? AND TARGETTYPE = ?
</statement>
