package com.caltezo.memberxone.data.source.network.response

import com.caltezo.memberxone.data.model.CoinShop

class UserCoinsResponse(val success: Boolean, val message: String?, val coins: Int)

class CoinShopResponse(val success: Boolean, val message: String?, val coins: List<CoinShop>)

class AppSettingsResponse(val seenFee: Int, val memberFee: Int)

class AppUpdateResponse(val maintenanceMode: Boolean, val forceUpdate: Boolean, val optionalUpdate: Boolean,
                        val maintenanceMessage: String?, val updateMessage: String?, val directLink: String?)

/**
 * Answers the rating calls: whether rating is offered, whether the user has rated, and recording it.
 */
class RatingResponse(val success: Boolean, val message: String?, val rating: Boolean)
