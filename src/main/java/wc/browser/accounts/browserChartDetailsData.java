package wc.browser.accounts;

/**
 * The chart settings of an access account (none are kept yet).
 */
public class browserChartDetailsData
{
}
