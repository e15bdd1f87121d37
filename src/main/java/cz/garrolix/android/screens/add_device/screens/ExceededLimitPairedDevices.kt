/*
 * Shows a scrolling screen of already paired devices, each with a remove action, under a header,
 * an optional error line and a set of link buttons, all taken from AddDeviceRootViewModel.
 * ExceededLimitPairedDevices reads deviceLimitReachedArgs and error from the view model and places
 * everything in one LazyColumn. ExceededLimitHeaderItem draws the title and description.
 * ExceededLimitDeviceItem draws one device row. Removing a row does not change any state here: the
 * screen hands the device and the args' pairing code to the caller through onRemoveDevice.
 */
package cz.garrolix.android.screens.add_device.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.garrolix.android.components.compose.PrimaryButton
import cz.garrolix.android.util.extensions.clickableRipple

import cz.garrolix.android.R
import cz.garrolix.android.entities.pairing.Device
import cz.garrolix.android.screens.add_device.AddDeviceRootViewModel
import cz.garrolix.android.screens.add_device.components.Toolbar
import cz.garrolix.android.util.extensions.showUrlCustomInTab

import theme.Gray200
import theme.Gray300
import theme.Gray900
import theme.Gray975
import theme.White

@Composable
fun ExceededLimitPairedDevices(
    viewModel: AddDeviceRootViewModel,
    onRemoveDevice: (device: Device, code: String) -> Unit,
    onGoBack: () -> Boolean,
) {
    // Without deviceLimitReachedArgs the composable returns before emitting any UI, so nothing is
    // drawn, not even the toolbar.
    val args = viewModel.deviceLimitReachedArgs ?: return
    val context = LocalContext.current
    Scaffold(
        topBar = {
            Toolbar(
                title = args.title,
                onBack = { onGoBack() },
            )
        }
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .padding(scaffoldPadding)
                .background(Gray975)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header, buttons and devices sit in one lazy list, so they all scroll together.
            // spacedBy adds 4dp between every pair of items, spacers included, so each 32dp spacer
            // leaves a 40dp gap. Adjacent device rows also stay 4dp apart.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                contentPadding = PaddingValues(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(space = 4.dp)
            ) {
                item {
                    ExceededLimitHeaderItem(
                        args.title,
                        args.description,
                    )
                }
                // The error text is emitted only when the view model's error is non-null, and it
                // appears directly under the header.
                viewModel.error?.let { item { Text(it, color = colorResource(R.color.brand), modifier = Modifier.padding(top = 16.dp).padding(horizontal = 40.dp)) } }

                // This spacer appears only when there are buttons, so with no buttons the single
                // spacer below is the only gap between the header and the devices.
                if (args.buttons.isNotEmpty()) {
                    item { Spacer(modifier = Modifier.height(32.dp)) }
                }

                // Keys come from button ids, and LazyColumn rejects duplicate keys, so ids must be
                // unique within args.buttons. Each button opens its link through
                // showUrlCustomInTab, with the view model's stringProvider passed along.
                items(
                    items = args.buttons,
                    key = { it.id }
                ) { item ->
                    PrimaryButton(
                        text = item.text,
                        onClick = {
                            showUrlCustomInTab(
                                context,
                                item.link,
                                viewModel.stringProvider
                            )
                        },
                        containerColor = colorResource(R.color.brand),
                        endIcon = painterResource(id = R.drawable.ic_link),
                    )
                }

                item { Spacer(modifier = Modifier.height(32.dp)) }

                // Device ids serve as keys and must also be unique within args.devices.
                itemsIndexed(
                    items = args.devices,
                    key = { _, item -> item.id }
                ) { index, item ->
                    val isFirst = index == 0
                    // For three devices, index 0 gets the top corners, index 1 gets square corners
                    // and index 2 gets the bottom corners. With one device, index 0 is both first
                    // and last.
                    val isLast = index == args.devices.size - 1
                    // The remove callback captures this row's device together with the pairing
                    // code from the same args, so the caller receives both for the row that was
                    // tapped.
                    ExceededLimitDeviceItem(
                        title = item.title,
                        lastActiveText = item.lastActive,
                        isFirst = isFirst,
                        isLast = isLast,
                        iconId = viewModel.getDeviceIcon(item.type),
                        onRemoveDevice = {
                            onRemoveDevice(item.device, args.pairingCode)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Stacks the title above the description. Both are centred with a 40dp inset on each side, and the
 * title is larger, bold and white.
 */
@Composable
fun ExceededLimitHeaderItem(
    title: String,
    description: String
) = Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
    Text(
        text = title,
        modifier = Modifier
            .padding(top = 32.dp)
            .padding(horizontal = 40.dp),
        color = White,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 32.sp,
    )

    Text(
        text = description,
        modifier = Modifier
            .padding(top = 16.dp)
            .padding(horizontal = 40.dp),
        color = Gray200,
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp,
    )
}

/**
 * Draws one segment of a card. The caller's isFirst and isLast flags choose the corner rounding,
 * so consecutive rows read as a single rounded block.
 */
@Composable
fun ExceededLimitDeviceItem(
    title: String,
    lastActiveText: String?,
    isFirst: Boolean,
    isLast: Boolean,
    @DrawableRes iconId: Int,
    onRemoveDevice: () -> Unit,
) {

    // The padding comes before clip and background in the chain, so the 16dp side inset stays
    // outside the grey card and is not filled.
    val horizontalPadding = Modifier.padding(horizontal = 16.dp)
    // Only the outer items of the list get rounded corners
    val shape = when {
        // A single device is both first and last and gets all four corners rounded.
        isFirst && isLast -> RoundedCornerShape(12.dp)
        isFirst -> RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
        isLast -> RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp)
        else -> RoundedCornerShape(0.dp)
    }

    Row(
        modifier = horizontalPadding
            .clip(shape = shape)
            .background(Gray900)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ) {
        // The tile is 40dp square, with its 12dp start and 9dp vertical padding outside it. It is
        // clipped and filled first, and the 6dp inner padding then leaves 40 - 12 = 28dp for the
        // icon. The tile therefore gives the row a height of at least 58dp.
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .padding(vertical = 9.dp)
                .size(40.dp)
                .clip(shape = RoundedCornerShape(4.dp))
                .background(Gray975)
                .padding(6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = iconId),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
            )
        }

        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            Text(
                text = title,
                modifier = Modifier
                    .padding(start = 12.dp),
                color = White,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
            // The second line is dropped only for null. An empty string still emits an empty Text.
            lastActiveText?.let {
                Text(
                    text = lastActiveText,
                    modifier = Modifier.padding(start = 12.dp),
                    color = Gray300,
                    maxLines = 1,
                )
            }
        }

        // The weighted spacer takes up the remaining width, which pushes the remove icon to the
        // row's end edge.
        Spacer(Modifier.weight(1f))

        // After 10dp end padding the box is 32dp, and the 6dp inner padding leaves a 20dp image.
        // clickableRipple is chained after that padding, so it is applied to the inner 20dp area.
        Image(
            painter = painterResource(id = R.drawable.ic_device_remove),
            contentDescription = null,
            modifier = Modifier
                .padding(end = 10.dp)
                .size(32.dp)
                .padding(6.dp)
                .clickableRipple(
                    onClick = { onRemoveDevice() }
                ),
        )
    }
}
