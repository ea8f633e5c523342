/*
 * An open AppCompatActivity subclass that adds nothing, for other activities to extend.
 */
package common

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
