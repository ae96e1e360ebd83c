<statement ignoreErrors="false" numberOfParams="1">
	SELECT DOMAINID, DOMAINNAME, HASHCODE
	FROM DOMAINS
	WHERE HASHCODE IN {0}
</statement>
