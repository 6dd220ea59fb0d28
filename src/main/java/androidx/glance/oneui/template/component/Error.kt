/*
 * Shows an error message as "Err: " plus the text, capped at three lines, centered in a tinted box
 * that fills its parent. It uses Glance widgets or Compose UI widgets depending on which
 * compositor the template is running under.
 */
package androidx.glance.oneui.template.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text as ComposeText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceModifier
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.wrapContentSize
import androidx.glance.oneui.template.LocalCompositor
import androidx.glance.oneui.template.TemplateCompositor
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

/**
 * Displays an Error message.
 */
@Composable
public fun ErrorBox(
  message: String,
) {
  // The compositor comes from a composition local, so the caller's context picks the branch. Any
  // value other than the Glance one falls to the Compose path.
  if (LocalCompositor.current == TemplateCompositor.glance) {
    Box(
      modifier = GlanceModifier.fillMaxSize().background(Color(0x22B00020)),
      contentAlignment = Alignment.Center,
    ) {
      // Glance Text takes its color through a ColorProvider inside TextStyle, not a direct color
      // argument.
      Text(
        text = "Err: $message",
        modifier = GlanceModifier.wrapContentSize(),
        maxLines = 3,
        style = TextStyle(color = ColorProvider(Color(0xFFB00020))),
      )
    }
  } else {
    Box(modifier = Modifier.fillMaxSize().background(Color(0x22B00020))) {
      // This Box sets no content alignment, so the text centers itself with an align modifier.
      ComposeText(
        text = "Err: $message",
        modifier = Modifier.wrapContentSize().align(androidx.compose.ui.Alignment.Center),
        maxLines = 3,
        color = Color(0xFFB00020),
      )
    }
  }
}
