/*
 * Body type of ApiService.loginBoby, which nothing calls.
 */
package com.zennotix.network.request

class LoginRequest
