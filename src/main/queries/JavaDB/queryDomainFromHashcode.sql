<statement ignoreErrors="false" numberOfParams="2">
	SELECT DOMAINID
	FROM DOMAINS
	WHERE HASHCODE = ? AND DOMAINNAME = ?
</statement>
