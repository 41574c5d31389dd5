/*
 * Pairs an address with the list of stores that go with it.
 */
package addressstores

import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.store.model.Store

class AddressWithStores(val address: Address, val stores: List<Store>)
