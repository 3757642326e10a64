/*
 * Draws a full-width, tappable banner for an organization card, or draws nothing when the banner
 * text is empty. Every choice comes from the BannerInfoModel. isBannerWarning picks the branded
 * background color, the icon and the accessibility string, while hasMoreInfo decides whether the
 * text is wrapped in the tap-for-more string and whether the row is announced as a button. The
 * icon and text are hidden from accessibility, so a screen reader reads only the row's single
 * content description. Two previews render the informational and warning variants.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

@Composable
fun OrganizationInfoBanner(model: OrganizationCardViewModel.BannerInfoModel, theme: IPETheme) {
    val context = LocalContext.current
    // An empty bannerText emits no composable at all, so the banner takes up no space.
    if (model.bannerText.length > 0) {

        val backgroundColor = if(model.isBannerWarning){
            theme.getBrandedColor(
                LocalContext.current,
                IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR)
        }else{
            theme.getBrandedColor(
                LocalContext.current,
                IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR)
        }

        val imageId = if(model.isBannerWarning)
            R.drawable.warning_banner_icon else R.drawable.wp_informationcircle_outline


        // When hasMoreInfo is true, bannerText is formatted into the tap-for-more resource;
        // otherwise it is used unchanged. The same infoText is both drawn and spoken.
        val infoText = if(model.hasMoreInfo) stringResource(id = R.string.wp_login_banner_tap_for_more, model.bannerText) else model.bannerText
        val accessibilityText = if (model.isBannerWarning)
            stringResource(id = R.string.wp_login_warning_banner_accessibility, infoText)
        else
            stringResource(id = R.string.wp_login_info_banner_accessibility, infoText)

        // The background comes before the padding, so the color also fills the 8dp padding. The
        // clickable comes after the padding, so only the inner area responds to touch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(backgroundColor))
                .padding(8.dp)
                .clickable { model.onSelected.invoke(context)}
                .semantics {
                    // The whole row, including any text, is described by accessibilityText. The
                    // Button role is added only when hasMoreInfo is true, but the click still
                    // calls onSelected in both cases.
                    contentDescription = accessibilityText
                    if (model.hasMoreInfo) {
                        role = Role.Button
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,

            ) {

            // The empty clearAndSetSemantics block removes the icon from the accessibility tree,
            // so it is never announced separately.
            Image(painter = painterResource(id = imageId), modifier = Modifier
                .size(24.dp)
                .clearAndSetSemantics {  }, contentDescription = null)
            Spacer(Modifier.width(8.dp))

            // Both segments carry only styling and have empty text. styleSubstringInText receives
            // them as the style for the surrounding text and the style for the matched substring.
            val moreInfoSegment = MyChartTextSegment(
                text = "",
                fontRamp = FontRamp.Body,
            )

            val infoMessageSegment = MyChartTextSegment(
                text = "",
                fontRamp = FontRamp.Link,
                attributes = listOf(MyChartTextSegmentAttribute.BOLD),
                colorArgb = theme.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
            )

            // This formats the tap-for-more template with an empty argument, leaving just its
            // fixed wording. That wording is the substring searched for in infoText and given the
            // bold link style.
            val infoMessage = context.getString(R.string.wp_login_banner_tap_for_more, "")

            // The text's semantics are cleared so the row's description is the only announcement.
            MyChartText(
                MyChartTextSegment.styleSubstringInText(
                    infoText,
                    infoMessage,
                    moreInfoSegment,
                    infoMessageSegment
                ), modifier = Modifier.clearAndSetSemantics {  })

        }

    }

}

@Preview(showBackground = true)
@Composable
fun PreviewInfoBanner(){
    // Informational variant: plain text with the informational color and circle icon.
    val model = OrganizationCardViewModel.BannerInfoModel("This is a test banner", hasMoreInfo = false, isBannerWarning = false)
    val theme = PreviewTheme
    Column {
        OrganizationInfoBanner(model = model, theme = theme)
    }

}

@Preview(showBackground = true)
@Composable
fun PreviewWarningBanner(){
    // Warning variant with hasMoreInfo set, which shows the link styling and the button role.
    val model = OrganizationCardViewModel.BannerInfoModel("This is a test banner", hasMoreInfo = true, isBannerWarning = true)
    val theme = PreviewTheme
    Column {
        OrganizationInfoBanner(model = model, theme = theme)
    }

}
