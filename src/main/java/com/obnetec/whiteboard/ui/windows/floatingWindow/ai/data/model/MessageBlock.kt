package com.obnetec.whiteboard.ui.windows.floatingWindow.ai.data.model

/**
 * One piece of an AI answer as a service hands it out; a response builder joins the blocks into
 * the reply message.
 */
interface MessageBlock : MessageBase
