package com.example.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

// Resets the scale, then zooms in slowly over the whole slide duration.
internal suspend fun kenBurnsZoom(
    kbScale: Animatable<Float, AnimationVector1D>,
    slideDurationSeconds: Int,
) {
    // Snapping first restarts from 1.0 even if a previous zoom stopped midway.
    kbScale.snapTo(1.0f)
    // A 5-second slide gives a 5000 ms tween.
    kbScale.animateTo(
        targetValue = 1.05f,
        animationSpec = tween(
            durationMillis = slideDurationSeconds * 1000,
            easing = LinearEasing,
        ),
    )
}
