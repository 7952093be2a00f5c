/*
 * Plain holders for a coin pack on sale and a signed-in user.
 */
package com.caltezo.memberxone.data.model

class CoinShop(val sku: String, val title: String, val price: String)

class User(val token: String, val username: String)
