/*
 * Reply of init.asp: only MSG and STATUS are read.
 */
package com.zennotix.network.response

class InitResponse : BaseResponse()
