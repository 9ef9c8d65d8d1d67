/*
 * Function-reference object for ChannelBuffer.processResultSelectSend, shared through the
 * processor field. invoke treats its first argument as the buffer and ignores the second.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class ResultSelectSendHandler(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(process: Any?, result: Any?, selectResult: Any?): Any? {
        process as ChannelBuffer
        // A closed-channel result is rethrown as the buffer's send failure, and any other result
        // returns the buffer.
        return if (selectResult === ChannelSymbols.closedSymbol) {
            throw process.sendFailure()
        } else process
    }
    
    companion object {
        @JvmField
        val processor = ResultSelectSendHandler(
            3, ChannelBuffer::class.java, "processResultSelectSend",
            "processResultSelectSend(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", 0
        )
    }
}
