/*
 * Keeps each landing-page block as a composable lambda stored in a field of one object, so every
 * lambda is built once and the same instance fills its slot on each recomposition. The
 * LazyItemScope fields supply the scrolling sections, the RowScope fields supply button labels,
 * and the no-argument fields supply content blocks, icons and field labels. The services list is
 * the data shared across the file: servicePage indexes it by page number, and the carousel reads
 * it both to size its pager and to draw its indicator dots.
 */
package com.example.castatech

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.castatech.ui.theme.CastaCyan
import com.example.castatech.ui.theme.CastaDark
import com.example.castatech.ui.theme.CastaMuted

internal object ComposableSingletonsLandingPage {
  internal val heroItem: @Composable (LazyItemScope.() -> Unit) = { HeroSection() }

  internal val servicesTitleItem: @Composable (LazyItemScope.() -> Unit) = {
      SectionTitle("Nuestros servicios", "Todo lo que necesitas, en un solo lugar")
  }

  /**
   * The page argument indexes services directly, so it must lie in 0 until services.size or the
   * lookup throws.
   */
  internal val servicePage: @Composable (PagerScope.(index: Int) -> Unit) = { page: Int ->
      ServiceCard(
  service = services[page],
  modifier = Modifier.fillMaxWidth()
)
  }

  internal val servicesCarouselItem: @Composable (LazyItemScope.() -> Unit) = {
      val pagerState = rememberPagerState(pageCount = { services.size })
Column {
  // The 24dp horizontal content padding shrinks each page, so the edges of neighbouring pages show
  // at the sides. The 16dp spacing separates one page from the next.
  HorizontalPager(
      state = pagerState,
      contentPadding = PaddingValues(horizontal = 24.dp),
      pageSpacing = 16.dp,
  ) { page ->
      ServiceCard(
          service = services[page],
          modifier = Modifier.fillMaxWidth(),
      )
  }
  Spacer(modifier = Modifier.height(12.dp))
  Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.Top,
  ) {
      // One dot is drawn per service, and only the dot matching currentPage is cyan. For example,
      // with three services on page 1, the middle dot is cyan and the other two are muted. An
      // empty list draws no dots.
      repeat(services.size) { index ->
          val selected = pagerState.currentPage == index
          val dotColor = if (selected) CastaCyan else CastaMuted
          // Modifier order sets the result here. The 4dp padding comes first and sits outside the
          // clip, so each dot is an 8dp circle with a 4dp margin all round. That gives adjacent
          // dots an 8dp gap.
          Box(
              modifier = Modifier
                  .padding(4.dp)
                  .clip(CircleShape)
                  .background(dotColor)
                  .size(8.dp),
          )
      }
  }
}
  }

  internal val benefitsItem: @Composable (LazyItemScope.() -> Unit) = { BenefitsSection() }

  internal val contactItem: @Composable (LazyItemScope.() -> Unit) = { ContactSection() }

  internal val footerItem: @Composable (LazyItemScope.() -> Unit) = { LandingFooter() }

  /**
   * The tint is forced to white rather than taken from the surrounding content colour.
   */
  internal val loginIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Person, contentDescription = "Login", tint = Color.White)
  }

  internal val quoteButtonLabel: @Composable (RowScope.() -> Unit) = {
                    Text("Solicitar cotización", fontWeight = FontWeight.SemiBold)
                }

  internal val servicesButtonLabel: @Composable (RowScope.() -> Unit) = {
                    Text("Ver servicios")
                }

  /**
   * The heading, blurb and two full-width call-to-action buttons are stacked inside 24dp of
   * padding.
   */
  internal val heroContent: @Composable () -> Unit = {
      Column(modifier = Modifier.padding(24.dp)) {
  Text(
      text = "Soluciones tecnológicas integrales",
      style = MaterialTheme.typography.headlineMedium,
      fontWeight = FontWeight.Bold,
      lineHeight = 36.sp,
  )
  Spacer(modifier = Modifier.height(12.dp))
  Text(
      text = "Expertos en CCTV, climatización y desarrollo de software. " +
          "Transformamos espacios y procesos con tecnología confiable.",
      color = CastaMuted,
      style = MaterialTheme.typography.bodyLarge,
      lineHeight = 26.sp,
  )
  Spacer(modifier = Modifier.height(24.dp))
  // spacedBy adds 12dp only between the two buttons, not above or below them.
  Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
      // The filled cyan button with dark text is the primary action. The outlined white button
      // below it is the secondary one.
      Button(
          onClick = { },
          shape = RoundedCornerShape(12.dp),
          colors = ButtonDefaults.buttonColors(
              containerColor = CastaCyan,
              contentColor = CastaDark,
          ),
          modifier = Modifier.fillMaxWidth(),
      ) {
          Text("Solicitar cotización", fontWeight = FontWeight.SemiBold)
      }
      OutlinedButton(
          onClick = { },
          shape = RoundedCornerShape(12.dp),
          colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
          modifier = Modifier.fillMaxWidth(),
      ) {
          Text("Ver servicios")
      }
  }
}
  }

  /**
   * Each benefits entry becomes one row with a check icon and its text, and rows are separated by
   * 14dp. An empty list leaves only the padded, empty column.
   */
  internal val benefitsContent: @Composable () -> Unit = {
      Column(
  modifier = Modifier.padding(20.dp),
  verticalArrangement = Arrangement.spacedBy(14.dp)
) {
  benefits.forEach { item ->
      Row(verticalAlignment = Alignment.CenterVertically) {
          // With a null contentDescription, accessibility services skip the icon and read only the
          // row's text.
          Icon(
              Icons.Default.CheckCircle,
              contentDescription = null,
              tint = CastaCyan,
              modifier = Modifier.size(22.dp)
          )
          Spacer(Modifier.width(12.dp))
          Text(item, style = MaterialTheme.typography.bodyMedium)
      }
  }
}
  }

  /**
   * These small lambdas match the label, leadingIcon and placeholder slot shapes of an input
   * field.
   */
  internal val nameLabel: @Composable () -> Unit = { Text("Tu nombre") }

  internal val nameLeadingIcon: @Composable () -> Unit = {
                    Icon(Icons.Default.Person, contentDescription = null, tint = CastaMuted)
                }

  internal val messageLabel: @Composable () -> Unit = { Text("Tu mensaje") }

  internal val messagePlaceholder: @Composable () -> Unit = {
                    Text("Describe tu proyecto o consulta...", color = CastaMuted)
                }

  /**
   * This is a RowScope label with semibold text, like the quote button label.
   */
  internal val whatsAppButtonLabel: @Composable (RowScope.() -> Unit) = {
                        Text("Enviar por WhatsApp", fontWeight = FontWeight.SemiBold)
                    }
}
