/*
 * Shows the app's one screen: the activity gets a StudyMateViewModel and passes it to MainScreen,
 * drawn inside a full-size Material surface.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.ui.MainScreen
import com.example.ui.StudyMateViewModel

class MainActivity : ComponentActivity() {
    /**
     * viewModels() returns the same instance after a configuration change such as rotation, so
     * screen state held there is kept.
     */
    private val viewModel: StudyMateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    MainScreen(viewModel)
                }
            }
        }
    }
}
