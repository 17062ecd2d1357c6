/*
 * Declares an abstract SessionBase subclass whose companion object holds extension functions. They
 * read a request, a cancellation signal and an executor, and run a request with a bundle,
 * callback, executor, response and signal. Because they live in the companion, callers need it in
 * scope, as inside subclasses or within with(SessionBridge).
 */
package compat.session

import android.os.Bundle
import android.os.CancellationSignal
import callback.RequestCallback
import credential.CredentialResponse
import provider.SessionBase
import java.util.concurrent.Executor

abstract class SessionBridge : SessionBase() {

    companion object {

        fun SessionBridge.getRequest(): CredentialResponse {
            throw NullPointerException()
        }

        fun SessionBridge.getSignal(): CancellationSignal {
            throw NullPointerException()
        }

        fun SessionBridge.getExecutor(): Executor {
            throw NullPointerException()
        }

        fun SessionBridge.execute(
            bundle: Bundle,
            callback: RequestCallback,
            executor: Executor,
            response: CredentialResponse,
            signal: CancellationSignal
        ): Boolean {
            throw NullPointerException()
        }
    }
}
