package com.yy.voice.yyvoicemanager.yyvoicesdk

/** A listener registered on an AudioStreamControl (add/removeStreamListener). */
interface StreamListener
