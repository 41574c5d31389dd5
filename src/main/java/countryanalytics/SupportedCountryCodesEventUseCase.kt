/*
 * Tracks an opening of the supported country codes screen, with the country id as its one
 * parameter.
 */
package countryanalytics

import analytics.AddressAnalytics
import javax.inject.Inject

class SupportedCountryCodesEventUseCase @Inject constructor() {
    fun send(countryId: String) = AddressAnalytics.getInstance().track("supported_country_codes_opened", "country=$countryId")
}
