// Stand-in for androidx.appcompat's AppCompatActivity, whose resources Debian's aapt can't link.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
