package license

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import common.Dimens
import java.util.Locale

/**
 * Shows the HTML asset named by the argument "asset.html". With "chk_loc", a copy under the
 * folder of the device language, such as "de/license_agreement.html", is preferred where one
 * exists.
 */
class LicenseTextFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val name = args.getString("asset.html")!!
        val assets = requireContext().assets
        val lang = Locale.getDefault().language
        val path = if (args.getBoolean("chk_loc") && assets.list(lang)?.contains(name) == true) "$lang/$name" else name
        val html = assets.open(path).bufferedReader().use { it.readText() }
        return TextView(requireContext()).apply {
            val padding = resources.getDimensionPixelSize(Dimens.padding)
            setPadding(padding, padding, padding, padding)
            text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = ScrollingMovementMethod()
        }
    }
}
