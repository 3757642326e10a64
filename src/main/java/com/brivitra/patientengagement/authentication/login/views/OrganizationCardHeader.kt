/*
 * The top of an organization's login card: its logo (or its app name when it has none), and under
 * it the organization's notice. The notice is left out in edit mode.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

@Composable
internal fun OrganizationCardHeader(
    bannerInfo: BannerInfoModel?,
    source: IImageDataSource?,
    myChartBrandName: String,
    isEditMode: Boolean,
    theme: IPETheme
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp)) {
        if (source != null) {
            AndroidView(
                factory = { ImageLoaderImageView(it).apply { setImage(source, null, null, null, null) } },
                modifier = Modifier.fillMaxWidth().height(56.dp)
            )
        } else {
            MyChartText(text = myChartBrandName, fontRamp = FontRamp.H3)
        }
        if (!isEditMode && bannerInfo != null) {
            Column(modifier = Modifier.padding(top = 12.dp)) {
                OrganizationInfoBanner(bannerInfo, theme)
            }
        }
    }
}

/**
 * The banner that invites the user of a member organization live on MyChart Central to set up a
 * Universal ID.
 */
@Composable
internal fun EpicIDLoginBanner(onClick: () -> Unit, modifier: Modifier, theme: IPETheme) {
    MyChartText(
        text = LocalContext.current.getString(R.string.wp_login_epic_id),
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 8.dp),
        fontRamp = FontRamp.Body,
        colorArgb = theme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.LINK_COLOR)
    )
}
